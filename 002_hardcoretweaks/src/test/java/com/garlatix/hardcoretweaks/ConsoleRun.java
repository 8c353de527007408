package com.garlatix.hardcoretweaks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.launch.Main;

/** Starts the mod as the Fabric Loader stand-in does, with its mixins applied, types the lines, and returns all it printed. */
final class ConsoleRun {
    private ConsoleRun() {}

    static String run(Path runDir, boolean client, String... lines) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Main.run(runDir, new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)), client);
        } finally {
            System.setOut(original);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Writes run/config/hardcoretweaks.json with these "key": value entries; the rest take their defaults. */
    static void config(Path runDir, String... entries) throws IOException {
        Files.createDirectories(runDir.resolve("config"));
        Files.writeString(runDir.resolve("config/hardcoretweaks.json"), "{" + String.join(",", entries) + "}");
    }

    static String configFile(Path runDir) throws IOException {
        return Files.readString(runDir.resolve("config/hardcoretweaks.json"));
    }
}
