// Stand-in for Minecraft's BedBlock.
package net.minecraft.world.level.block;

import java.util.Map;

public class BedBlock extends Block {
    public BedBlock() {
        super("bed", Map.of());
    }
}
