package com.garlatix.hardcoretweaks.world;

import com.garlatix.hardcoretweaks.Config;
import com.garlatix.hardcoretweaks.HardcoreTweaks;

import java.lang.reflect.Field;

import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Ensures the Hardcore mode is properly enforced when worlds are loaded.
 */
public class WorldOptionsModifier {
    
    /**
     * Intercept the level load event to ensure hardcore mode is enabled
     * when the config locks hardcore mode.
     * 
     * @param event the level load event
     */
    @SubscribeEvent
    public void onWorldLoad(LevelEvent.Load event) {
        // We only care about the server
        if (!event.getLevel().isClientSide() && Config.LOCK_HARDCORE_MODE.get()) {
            // Make sure the world is in hardcore mode
            if (event.getLevel().getLevelData() instanceof PrimaryLevelData levelData) {
                // Load fires once for each level, so this check can run several times per server.
                // Once the flag is set on shared data, later loads take the else branch.
                if (!levelData.isHardcore()) {
                    HardcoreTweaks.LOGGER.warn("World is not hardcore but should be! Forcing hardcore mode.");
                    
                    // The private field of the level data's settings is set through reflection by
                    // name. Any failure is only logged, and the world keeps loading without hardcore.
                    try {
                        // Get the private field
                        Field settingsField = PrimaryLevelData.class.getDeclaredField("settings");
                        settingsField.setAccessible(true);
                        Object settings = settingsField.get(levelData);
                        Field hardcoreField = settings.getClass().getDeclaredField("hardcore");
                        hardcoreField.setAccessible(true);
                        hardcoreField.setBoolean(settings, true);
                        
                        HardcoreTweaks.LOGGER.info("Successfully forced hardcore mode on world load");
                    } catch (Exception e) {
                        HardcoreTweaks.LOGGER.error("Failed to force hardcore mode on world data: {}", e.getMessage());
                    }
                } else {
                    HardcoreTweaks.LOGGER.info("World is already in hardcore mode");
                }
            }
        }
    }
}
