package com.garlatix.hardcoretweaks.mixin;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.LevelSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Writes the final hardcore flag and difficulty of the level settings, which have no setters.
 */
@Mixin(LevelSettings.class)
public interface LevelSettingsAccessor {
    @Mutable
    @Accessor("hardcore")
    void setHardcore(boolean hardcore);

    @Mutable
    @Accessor("difficulty")
    void setDifficulty(Difficulty difficulty);
}
