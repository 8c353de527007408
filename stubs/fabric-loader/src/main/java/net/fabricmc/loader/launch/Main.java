// Stand-in for Fabric Loader's launcher (Knot): boots the served Mixin library once per JVM with the
// mixin configs that fabric.mod.json lists, for the server or the client side, then starts each run
// in a fresh class loader that passes the game, stand-in and mod classes through Mixin's transformer.
// Arguments: the run directory (default run), then "client" for the client side.
package net.fabricmc.loader.launch;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.nio.file.Path;
import net.minecraft.standin.launch.StandInLoader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class Main {
    private static IMixinTransformer transformer;
    private static boolean clientSide;

    public static void main(String[] args) throws Exception {
        run(Path.of(args.length > 0 ? args[0] : "run"), System.in, args.length > 1 && args[1].equals("client"));
    }

    public static synchronized void run(Path runDir, InputStream in, boolean client) throws Exception {
        if (transformer == null) {
            boot(client);
        } else if (client != clientSide) {
            throw new IllegalStateException("Mixin is booted for the other side in this JVM");
        }
        try (StandInLoader loader = new StandInLoader(Main.class.getClassLoader(), (name, bytes) -> transformer.transformClassBytes(name, name, bytes))) {
            MixinServiceStandIn.loader = loader;
            loader.start("net.fabricmc.loader.impl.FabricLoaderImpl", new Class<?>[] {Path.class, InputStream.class, Boolean.class}, runDir, in, client);
        }
    }

    private static void boot(boolean client) throws Exception {
        MixinBootstrap.init();
        for (JsonElement config : readModJson().getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = MixinServiceStandIn.factory.createTransformer();
        clientSide = client;
    }

    public static JsonObject readModJson() throws Exception {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("No fabric.mod.json on the classpath");
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }
}
