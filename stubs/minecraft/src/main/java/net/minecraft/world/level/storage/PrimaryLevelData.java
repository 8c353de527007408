// Stand-in for Minecraft's PrimaryLevelData: the overworld's own data. As in the game, the hardcore
// flag and the difficulty live in its private settings.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.LevelSettings;

public class PrimaryLevelData implements LevelData, WorldData {
    private LevelSettings settings;

    public PrimaryLevelData(boolean hardcore, Difficulty difficulty) {
        this.settings = new LevelSettings(hardcore, difficulty);
    }

    @Override
    public boolean isHardcore() {
        return settings.hardcore();
    }
}
