/*
 * Stops a player in a hardcore world from being switched to spectator while they still have
 * revives left. Cancelling setGameMode at HEAD with false skips the change entirely. Other modes
 * and non-hardcore worlds pass through unchanged.
 */
package com.garlatix.hardcoretweaks.mixin;

import com.garlatix.hardcoretweaks.Config;
import com.garlatix.hardcoretweaks.data.PlayerDataManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public class ServerPlayerMixin {

    @Inject(method = "setGameMode", at = @At("HEAD"), cancellable = true)
    private void onSetGameMode(GameType gameType, CallbackInfoReturnable<Boolean> cir) {
        ServerPlayer self = (ServerPlayer) (Object) this;

        if (!self.level().getLevelData().isHardcore()) {
            return;
        }

        if (gameType != GameType.SPECTATOR) {
            return;
        }

        // Until player data is loaded, the switch to spectator is allowed.
        if (!PlayerDataManager.isInitialized()) {
            return;
        }

        int currentRevives = PlayerDataManager.getRevives(self.getUUID());
        int maxRevives = Config.INSTANCE.getMaxRevives();

        // -1 means unlimited revives; for example, with a maximum of 3, a player with 2 revives is
        // kept out of spectator, while one with 3 may switch.
        if (maxRevives == -1 || currentRevives < maxRevives) {
            cir.setReturnValue(false);
        }
    }
}
