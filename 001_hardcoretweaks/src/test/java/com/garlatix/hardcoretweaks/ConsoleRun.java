package com.garlatix.hardcoretweaks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.launch.Main;

/** Starts the server with the mod as the loader stand-in does, types the lines, and returns all it printed. */
final class ConsoleRun {
    private ConsoleRun() {}

    static String run(Path runDir, String... lines) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Main.run(runDir, new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
        } finally {
            System.setOut(original);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Writes the config file with these "key = value" lines in the mod's section. */
    static void config(Path runDir, String... entries) throws IOException {
        Files.createDirectories(runDir.resolve("config"));
        Files.writeString(runDir.resolve("config/hardcoretweaks-common.toml"),
                "[\"Hardcore Tweaks Configuration\"]\n" + String.join("\n", entries) + "\n");
    }

    static void serverProperties(Path runDir, String text) throws IOException {
        Files.createDirectories(runDir);
        Files.writeString(runDir.resolve("server.properties"), text);
    }
}
