// Stand-in for Minecraft's DerivedLevelData: another dimension's view of the primary data.
package net.minecraft.world.level.storage;

public class DerivedLevelData implements LevelData {
    private final LevelData wrapped;

    public DerivedLevelData(LevelData wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public boolean isHardcore() {
        return wrapped.isHardcore();
    }
}
