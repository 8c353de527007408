// Stand-in for Fabric API's KeyMappingHelper: registers a key mapping with the game.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        if (KeyMapping.ALL.putIfAbsent(keyMapping.getName(), keyMapping) != null) {
            throw new IllegalArgumentException("Key mapping " + keyMapping.getName() + " is already registered");
        }
        return keyMapping;
    }
}
