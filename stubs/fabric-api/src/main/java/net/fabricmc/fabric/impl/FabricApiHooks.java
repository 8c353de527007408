// Stand-in for Fabric API's own mixins into the game: each point where the game hands over invokes
// the matching event. Game-mode changes are left to the mod's mixins.
package net.fabricmc.fabric.impl;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.standin.GameHooks;
import net.minecraft.world.damagesource.DamageSource;

public class FabricApiHooks implements GameHooks {
    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Passes DEDICATED and an empty build context on every call, where Fabric API passes the
        // environment that the game's commands are being set up for.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {}, Commands.CommandSelection.DEDICATED);
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    @Override
    public void playerLoggedIn(ServerPlayer player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new PacketSender() {}, player.level().getServer());
    }

    @Override
    public void playerLoggedOut(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, player.level().getServer());
    }

    @Override
    public boolean allowDamage(ServerPlayer player, DamageSource source, float amount) {
        return ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(player, source, amount);
    }

    @Override
    public boolean allowDeath(ServerPlayer player, DamageSource source, float amount) {
        return ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(player, source, amount);
    }

    /** The stand-in respawns the same player object, so it is both the old and the new player. */
    @Override
    public void playerRespawned(ServerPlayer player) {
        // Always reports alive as false, where Fabric API passes true for a player coming back
        // from the End.
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, player, false);
    }

    @Override
    public void serverTick(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    @Override
    public void clientTick(Minecraft client) {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }
}
