/*
 * Registers the config key mapping in its own category, then hooks two end-of-tick handlers that
 * run every client tick. The first reapplies the hardcore lock while lockHardcoreMode is on and
 * the open screen's class name contains CreateWorldScreen. The second opens ConfigScreen over the
 * current screen.
 */
package com.garlatix.hardcoretweaks.client

import com.garlatix.hardcoretweaks.Config
import com.garlatix.hardcoretweaks.util.HardcoreLockHelper
import com.mojang.blaze3d.platform.InputConstants
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper
import net.minecraft.client.KeyMapping
import net.minecraft.client.gui.screens.Screen
import net.minecraft.resources.Identifier

/**
 * Clientside initializer for the Fabric mod.
 */
class HardcoreTweaksFabricClient : ClientModInitializer {
    companion object {
        // Keybinds
        val CATEGORY: KeyMapping.Category = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("hardcoretweaks", "hardcore")
        )

        val openConfigKey = KeyMapping(
            "key.hardcoretweaks.config",
            InputConstants.Type.KEYSYM,
            334,
            CATEGORY,
        )
    }

    override fun onInitializeClient() {
        // Register keybinding
        KeyMappingHelper.registerKeyMapping(openConfigKey)

        // Re-lock on Create World screen
        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick { mc ->
            val screen = mc.screen ?: return@EndTick
            if (!Config.lockHardcoreMode) return@EndTick
            // The match is on any fully qualified class name containing that text, checked only
            // after cheaper tests pass.
            if (!screen.javaClass.name.contains("CreateWorldScreen")) return@EndTick
            try {
                HardcoreLockHelper.reLock(screen)
            } catch (e: Exception) { }
        })

        // Open config GUI on keypress
        ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick { mc ->
            while (openConfigKey.consumeClick()) {
                if (Config.enableConfigGui) {
                    mc.setScreen(ConfigScreen(mc.screen))
                }
            }
        })
    }
}
