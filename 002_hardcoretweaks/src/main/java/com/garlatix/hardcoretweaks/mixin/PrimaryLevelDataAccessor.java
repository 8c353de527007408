package com.garlatix.hardcoretweaks.mixin;

import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.storage.PrimaryLevelData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the level data's private settings, which hold the hardcore flag and the difficulty. An
 * accessor still finds the field where its name is remapped at runtime.
 */
@Mixin(PrimaryLevelData.class)
public interface PrimaryLevelDataAccessor {
    @Accessor("settings")
    LevelSettings getSettings();
}
