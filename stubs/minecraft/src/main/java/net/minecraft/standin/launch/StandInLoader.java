// Stand-in plumbing: the class loader a loader stand-in starts the game in. It defines the game,
// stand-in and mod classes itself (child-first), passing each through an optional transformer (the
// Mixin library's, for Fabric), and leaves the JDK and the served libraries to its parent. Each start
// gets a fresh one, so nothing of one start's static state reaches the next.
package net.minecraft.standin.launch;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.function.BiFunction;

public class StandInLoader extends URLClassLoader {
    private static final String[] OWN = {"net.minecraft.", "com.mojang.", "net.neoforged.neoforge.", "net.neoforged.fml.", "net.fabricmc.", "com.garlatix."};
    private final BiFunction<String, byte[], byte[]> transformer;

    static {
        registerAsParallelCapable();
    }

    /** The transformer takes the class name and its bytes, and returns the bytes to define. */
    public StandInLoader(ClassLoader parent, BiFunction<String, byte[], byte[]> transformer) {
        super(classpath(parent), parent);
        this.transformer = transformer;
    }

    private static URL[] classpath(ClassLoader parent) {
        if (parent instanceof URLClassLoader urls) return urls.getURLs();
        return Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator)).map(path -> {
            try {
                return new File(path).toURI().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(path, e);
            }
        }).toArray(URL[]::new);
    }

    public static boolean owns(String name) {
        return !name.contains(".launch.") && Arrays.stream(OWN).anyMatch(name::startsWith);
    }

    /** The class file's bytes as the classpath holds them. */
    private byte[] classBytes(String name) throws IOException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!owns(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = classBytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                if (bytes == null) throw new ClassNotFoundException(name);
                if (transformer != null) bytes = transformer.apply(name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** Calls the public static method start of the named class, loaded here, with these arguments. */
    public void start(String className, Class<?>[] types, Object... args) throws Exception {
        try {
            loadClass(className).getMethod("start", types).invoke(null, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
    }
}
