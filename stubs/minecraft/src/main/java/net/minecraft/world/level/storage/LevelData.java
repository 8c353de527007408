// Stand-in for Minecraft's LevelData: what a level knows of the world's settings.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface LevelData {
    boolean isHardcore();

    /** A spawn: its dimension and block. */
    record RespawnData(ResourceKey<Level> dimension, BlockPos pos) {
        public static final RespawnData DEFAULT = new RespawnData(Level.OVERWORLD, BlockPos.ZERO);
    }
}
