/*
 * In hardcore worlds the respawn anchor block warns a player who uses an empty anchor. Both
 * interaction hooks run at HEAD and only call tryWarn. They never cancel, so normal anchor
 * handling always continues afterwards. The message goes to the player's action bar.
 */
package com.garlatix.hardcoretweaks.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RespawnAnchorBlock.class)
public class RespawnAnchorMixin {

    @Inject(method = "useItemOn", at = @At("HEAD"))
    private void onUseItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult, CallbackInfoReturnable<InteractionResult> cir) {
        tryWarn(state, level, player);
    }

    @Inject(method = "useWithoutItem", at = @At("HEAD"))
    private void onUseWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult, CallbackInfoReturnable<InteractionResult> cir) {
        tryWarn(state, level, player);
    }

    private void tryWarn(BlockState state, Level level, Player player) {
        // The check runs only on the server side, so the message is sent once per use.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        if (!level.getLevelData().isHardcore()) return;

        int charge = state.getValue(RespawnAnchorBlock.CHARGE);
        // CHARGE above 0 means the anchor still holds charge, and no warning is given then.
        if (charge > 0) return;

        // Sneaking or holding an item in either hand also suppresses the warning.
        if (player.isShiftKeyDown()) return;
        if (!player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) return;
        if (!player.getItemInHand(InteractionHand.OFF_HAND).isEmpty()) return;

        // The true argument sends the text as an action bar overlay rather than as chat.
        serverPlayer.sendSystemMessage(Component.translatable("message.hardcoretweaks.anchor_depleted"), true);
    }
}
