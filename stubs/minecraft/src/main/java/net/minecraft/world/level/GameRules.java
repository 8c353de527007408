// Stand-in for Minecraft's GameRules: the one boolean rule the mod sets.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_NATURAL_REGENERATION = new Key<>("naturalRegeneration");
    private final Map<Key<?>, Object> rules = new HashMap<>();

    public record Key<T>(String id) {}

    @SuppressWarnings("unchecked")
    public <T> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> new BooleanValue());
    }

    public static class BooleanValue {
        private boolean value = true;

        public boolean get() {
            return value;
        }

        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }
}
