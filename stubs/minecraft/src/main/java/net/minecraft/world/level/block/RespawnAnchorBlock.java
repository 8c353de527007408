// Stand-in for Minecraft's RespawnAnchorBlock: its charge and the two right-click paths that the
// mod's mixin hooks. An uncharged anchor, as in the game, does nothing when used.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class RespawnAnchorBlock extends Block {
    public static final IntegerProperty CHARGE = IntegerProperty.create("charge", 0, 4);

    public RespawnAnchorBlock() {
        super("respawn_anchor", Map.of(CHARGE, 0));
    }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }
}
