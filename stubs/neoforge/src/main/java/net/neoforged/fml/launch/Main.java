// Stand-in for NeoForge's launcher: starts the dedicated server with the mod, reading console lines
// from standard input. The run directory is the first argument (default run).
package net.neoforged.fml.launch;

import java.io.InputStream;
import java.nio.file.Path;
import net.minecraft.standin.launch.StandInLoader;

public class Main {
    public static void main(String[] args) throws Exception {
        run(Path.of(args.length > 0 ? args[0] : "run"), System.in);
    }

    /** One start of the server, in a fresh class loader. */
    public static void run(Path runDir, InputStream in) throws Exception {
        try (StandInLoader loader = new StandInLoader(Main.class.getClassLoader(), null)) {
            loader.start("net.neoforged.fml.loading.FMLLoader", new Class<?>[] {Path.class, InputStream.class}, runDir, in);
        }
    }
}
