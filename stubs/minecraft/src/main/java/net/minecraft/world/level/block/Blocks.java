// Stand-in for Minecraft's Blocks: the blocks of the stand-in's world, by the names setblock takes.
package net.minecraft.world.level.block;

import java.util.Map;

public class Blocks {
    public static final Block AIR = new Block("air", Map.of());
    public static final Block STONE = new Block("stone", Map.of());
    public static final Block BED = new BedBlock();
    public static final Block RESPAWN_ANCHOR = new RespawnAnchorBlock();
    public static final Map<String, Block> BY_NAME = Map.of("air", AIR, "stone", STONE, "bed", BED, "respawn_anchor", RESPAWN_ANCHOR);
}
