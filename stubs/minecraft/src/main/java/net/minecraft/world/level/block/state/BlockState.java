// Stand-in for Minecraft's BlockState: a block and its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BlockState {
    private final Block block;
    private final Map<IntegerProperty, Integer> values;

    public BlockState(Block block, Map<IntegerProperty, Integer> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public Integer getValue(IntegerProperty property) {
        Integer value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property.name() + " of " + block);
        return value;
    }

    /**
     * Builds a new object on each call, where the game hands back one shared state for each set of
     * values.
     */
    public BlockState setValue(IntegerProperty property, int value) {
        if (!values.containsKey(property) || value < property.min() || value > property.max()) {
            throw new IllegalArgumentException("Cannot set property " + property.name() + " to " + value + " on " + block);
        }
        Map<IntegerProperty, Integer> copy = new HashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    public boolean isAir() { return block == Blocks.AIR; }
    public boolean blocksMotion() { return !isAir(); }
    public boolean isSolid() { return !isAir(); }
}
