// Stand-in for NeoForge's hooks into the game: each point where the game hands over posts the
// matching event on NeoForge.EVENT_BUS.
package net.neoforged.neoforge.common;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.standin.GameHooks;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class CommonHooks implements GameHooks {
    @Override
    public void serverAboutToStart(MinecraftServer server) {
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    @Override
    public void levelLoad(ServerLevel level) {
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    @Override
    public void playerLoggedIn(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void playerLoggedOut(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public boolean allowDamage(ServerPlayer player, DamageSource source, float amount) {
        // The event carries only the player here, and the source and amount are ignored, while
        // NeoForge's event also carries the damage source and amount.
        return !NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(player)).isCanceled();
    }

    @Override
    public boolean allowDeath(ServerPlayer player, DamageSource source, float amount) {
        // The damage source is dropped here, though NeoForge's LivingDeathEvent carries it.
        return !NeoForge.EVENT_BUS.post(new LivingDeathEvent(player)).isCanceled();
    }

    @Override
    public void playerRespawned(ServerPlayer player) {
        // endConquered is always false here, while NeoForge passes true when the player leaves the
        // End through its exit portal.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    /** The event is posted only for a real change, as NeoForge does. */
    @Override
    public boolean allowGameModeChange(ServerPlayer player, GameType gameType) {
        if (player.gameMode.getGameModeForPlayer() == gameType) return true;
        ICancellableEvent event = NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangeGameModeEvent(player, gameType));
        return !event.isCanceled();
    }

    @Override
    public void serverTick(MinecraftServer server) {
        // Only Post is posted, while NeoForge also posts ServerTickEvent.Pre before each tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
