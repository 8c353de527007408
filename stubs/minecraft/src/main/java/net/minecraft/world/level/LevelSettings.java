// Stand-in for Minecraft's LevelSettings: the world's fixed settings, held in its level data.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public final class LevelSettings {
    private final boolean hardcore;
    private final Difficulty difficulty;

    public LevelSettings(boolean hardcore, Difficulty difficulty) {
        this.hardcore = hardcore;
        this.difficulty = difficulty;
    }

    public boolean hardcore() { return hardcore; }
}
