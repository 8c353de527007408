// Stand-in for Fabric Loader's runtime: reads the mod's fabric.mod.json, runs its main entrypoints
// (and, on the client, its client entrypoints), then starts the game's console with the hooks that
// Fabric API serves. Loaded in the launcher's transforming class loader, so the mod's mixins apply.
package net.fabricmc.loader.impl;

import com.google.gson.JsonObject;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ServiceLoader;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.launch.Main;
import net.minecraft.locale.Language;
import net.minecraft.standin.Console;
import net.minecraft.standin.GameHooks;

public class FabricLoaderImpl implements FabricLoader {
    public static FabricLoaderImpl INSTANCE;
    private final Path runDir;

    private FabricLoaderImpl(Path runDir) {
        this.runDir = runDir;
    }

    @Override
    public Path getConfigDir() {
        return runDir.resolve("config");
    }

    public static void start(Path runDir, InputStream in, Boolean client) throws Exception {
        INSTANCE = new FabricLoaderImpl(runDir);
        JsonObject mod = Main.readModJson();
        Language.loadNamespace(mod.get("id").getAsString());
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (var entry : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) newInstance(entry.getAsString())).onInitialize();
        }
        if (client) {
            for (var entry : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) newInstance(entry.getAsString())).onInitializeClient();
            }
        }
        GameHooks hooks = ServiceLoader.load(GameHooks.class, FabricLoaderImpl.class.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalStateException("Fabric API is missing"));
        Console.run(hooks, runDir, in, client);
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className, true, FabricLoaderImpl.class.getClassLoader()).getConstructor().newInstance();
    }
}
