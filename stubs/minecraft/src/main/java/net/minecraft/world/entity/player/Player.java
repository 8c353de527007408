// Stand-in for Minecraft's Player: a name, empty hands, and messages printed as the player sees them.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;

    protected Player(UUID uuid, Level level, String name) {
        super(uuid, level);
        this.name = name;
    }

    @Override
    public String getScoreboardName() {
        return name;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return ItemStack.EMPTY;
    }

    public boolean isShiftKeyDown() {
        return false;
    }

    /** true shows the text in the action bar, false in chat. */
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[action bar " : "[to ") + name + "] " + message.getString());
    }
}
