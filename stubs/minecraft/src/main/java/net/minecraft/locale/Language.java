// Stand-in for Minecraft's Language: en_us texts from each loaded mod's assets/<modid>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Map<String, String> TEXTS = new HashMap<>();

    public static void loadNamespace(String namespace) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) {
                TEXTS.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the lang file of " + namespace, e);
        }
    }

    /** A key with no entry stands for itself, as in the game. */
    public static String getOrDefault(String key) {
        return TEXTS.getOrDefault(key, key);
    }
}
