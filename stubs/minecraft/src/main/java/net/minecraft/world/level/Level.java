// Stand-in for Minecraft's Level: a flat dimension; every block below y=64 down to the minimum y is
// stone, all else is air unless set.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "the_nether"));
    private static final int GROUND = 64;
    private static final int MAX_Y = 320;

    private final ResourceKey<Level> dimension;
    private final LevelData levelData;
    private final int minY;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, LevelData levelData, int minY) {
        this.dimension = dimension;
        this.levelData = levelData;
        this.minY = minY;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public LevelData getLevelData() { return levelData; }
    public int getMinY() { return minY; }

    /**
     * Always false here, while the game's client-side levels answer true.
     */
    public boolean isClientSide() {
        return false;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState set = blocks.get(pos);
        if (set != null) return set;
        return pos.getY() >= minY && pos.getY() < GROUND ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /**
     * Stores a state at any height and ignores the flags, where the game refuses a position
     * outside the build height and returns false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        return true;
    }

    /** The first y above the highest block of the column that blocks motion. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y - 1; y >= minY; y--) {
            if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) return y + 1;
        }
        return minY;
    }
}
