package com.garlatix.hardcoretweaks.world;

import com.garlatix.hardcoretweaks.Config;
import com.garlatix.hardcoretweaks.HardcoreTweaks;

import java.lang.reflect.Field;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/**
 * Checks the overworld's level data when the server is about to start and,
 * if hardcore mode is locked by config, tries to force the world into
 * hardcore mode.
 */
public class WorldCreationInterceptor {
    /**
     * This event is triggered when the server is about to start.
     * We can use this to lock Hardcore mode so users can't disable it.
     * @param event the server start event
     */
    @SubscribeEvent
    public void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Does nothing unless the config locks hardcore mode, so worlds are left unchanged when
        // the lock is off.
        if (Config.LOCK_HARDCORE_MODE.get()) {
            MinecraftServer server = event.getServer();
            // The levels are not loaded yet when this event fires, so the server's world data is
            // read instead of the overworld's.
            WorldData worldData = server.getWorldData();
            
            // Skips the whole check when no world data is available.
            if (worldData != null) {
                // Only PrimaryLevelData holds the settings changed below; any other world data is
                // left as it is.
                if (worldData instanceof PrimaryLevelData primaryData) {
                    // Check if hardcore is enabled, and if not, try to enable it
                    if (!primaryData.isHardcore()) {
                        HardcoreTweaks.LOGGER.warn("Server world is not hardcore! Attempting to fix...");
                        forceWorldToHardcore(primaryData);
                    } else {
                        HardcoreTweaks.LOGGER.info("Server world is correctly in hardcore mode");
                    }
                }
            }
        }
    }

    /**
     * Forces the world to be hardcore via reflection; if that fails,
     * falls back to setting the difficulty to HARD.
     * 
     * @param levelData The level data to modify
     */
    private void forceWorldToHardcore(PrimaryLevelData levelData) {
        try {
            // The field of the level data's settings is found by its name. If it is absent or
            // cannot be written, the exception is caught and the difficulty fallback runs instead.
            Field settingsField = PrimaryLevelData.class.getDeclaredField("settings");
            settingsField.setAccessible(true);
            Object settings = settingsField.get(levelData);
            Field hardcoreField = settings.getClass().getDeclaredField("hardcore");
            hardcoreField.setAccessible(true);
            hardcoreField.setBoolean(settings, true);
            HardcoreTweaks.LOGGER.info("Successfully set world to hardcore mode");
        } catch (Exception e) {
            HardcoreTweaks.LOGGER.error("Method 1 failed: {}", e.getMessage());
            
            // Runs only when the hardcore flag could not be set, so at most one of the two changes
            // is made. A failure here is only logged and startup goes on.
            try {
                Field settingsField = PrimaryLevelData.class.getDeclaredField("settings");
                settingsField.setAccessible(true);
                Object settings = settingsField.get(levelData);
                Field difficultyField = settings.getClass().getDeclaredField("difficulty");
                difficultyField.setAccessible(true);
                difficultyField.set(settings, Difficulty.HARD);
                HardcoreTweaks.LOGGER.info("Set difficulty to HARD as fallback");
            } catch (Exception e2) {
                HardcoreTweaks.LOGGER.error("Method 2 failed: {}", e2.getMessage());
            }
        }
    }
}
