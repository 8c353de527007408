// Stand-in for Minecraft's PrimaryLevelData: the overworld's own data. The mod sets the private
// fields hardcore and difficulty by name, through reflection.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

public class PrimaryLevelData implements LevelData {
    private boolean hardcore;
    private Difficulty difficulty;

    public PrimaryLevelData(boolean hardcore, Difficulty difficulty) {
        this.hardcore = hardcore;
        this.difficulty = difficulty;
    }

    @Override
    public boolean isHardcore() {
        return hardcore;
    }
}
