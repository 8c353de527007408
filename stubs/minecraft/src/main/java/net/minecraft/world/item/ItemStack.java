// Stand-in for Minecraft's ItemStack: the stand-in's players hold nothing, so only the empty stack exists.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();

    private ItemStack() {}

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
