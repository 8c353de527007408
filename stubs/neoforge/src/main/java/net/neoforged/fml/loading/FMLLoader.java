// Stand-in for FML's mod loading: finds the mod by META-INF/neoforge.mods.toml and its @Mod class,
// constructs it with its container and mod bus, loads each registered config from run/config and
// posts the config event, then starts the game's console with NeoForge's hooks.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.locale.Language;
import net.minecraft.standin.Console;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.CommonHooks;

public class FMLLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    public static void start(Path runDir, InputStream in) throws Exception {
        ClassLoader loader = FMLLoader.class.getClassLoader();
        URL toml = loader.getResource(MODS_TOML);
        if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
        Config mod;
        try (InputStream stream = toml.openStream()) {
            List<Config> mods = new TomlParser().parse(new InputStreamReader(stream, StandardCharsets.UTF_8)).get("mods");
            // Only the first entry under mods is loaded here, while FML loads every mod listed in
            // the file.
            mod = mods.get(0);
        }
        String modId = mod.get("modId");
        ModContainer container = new ModContainer(new ModContainer.ModInfo(modId, mod.get("version")));
        IEventBus modBus = BusBuilder.builder().build();
        construct(findModClass(toml, modId, loader), container, modBus);

        Path configDir = Files.createDirectories(runDir.resolve("config"));
        for (ModConfig config : container.getConfigs()) {
            // Configs of every type are loaded once from run/config here, while NeoForge loads
            // server configs per world when the server starts.
            config.spec().load(configDir.resolve(config.getFileName()));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        Language.loadNamespace(modId);
        Console.run(new CommonHooks(), runDir, in, false);
    }

    /** The class annotated @Mod(modId) among the classes beside the mods.toml. */
    private static Class<?> findModClass(URL toml, String modId, ClassLoader loader) throws Exception {
        String url = toml.toString();
        URI root = URI.create(url.substring(0, url.length() - MODS_TOML.length()));
        Path base = root.getScheme().equals("jar")
                ? FileSystems.newFileSystem(URI.create(url.substring(0, url.indexOf("!/"))), java.util.Map.of()).getPath("/")
                : Path.of(root);
        try (Stream<Path> files = Files.walk(base)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = base.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
                Mod annotation = type.getAnnotation(Mod.class);
                if (annotation != null && annotation.value().equals(modId)) return type;
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
    }

    /** Calls the mod's constructor, handing in the container and the mod bus where it asks for them. */
    private static void construct(Class<?> modClass, ModContainer container, IEventBus modBus) throws Exception {
        // Takes the first public constructor and passes null for any parameter type it cannot
        // supply, while NeoForge requires one public constructor and rejects parameter types it
        // does not supply.
        Constructor<?> constructor = modClass.getConstructors()[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == IEventBus.class ? modBus : types[i] == ModContainer.class ? container : null;
        }
        constructor.newInstance(args);
    }
}
