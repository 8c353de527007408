// Stand-in plumbing: the points where the game hands over to its loader (NeoForge's events, or
// Fabric API's callbacks and the applied mixins). Each loader stand-in implements what it serves.
package net.minecraft.standin;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameType;

public interface GameHooks {
    default void serverAboutToStart(MinecraftServer server) {}
    default void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {}
    default void levelLoad(ServerLevel level) {}
    default void serverStarted(MinecraftServer server) {}
    default void playerLoggedIn(ServerPlayer player) {}
    default void playerLoggedOut(ServerPlayer player) {}
    /** false cancels the damage. */
    default boolean allowDamage(ServerPlayer player, DamageSource source, float amount) { return true; }
    /** false cancels the death. */
    default boolean allowDeath(ServerPlayer player, DamageSource source, float amount) { return true; }
    default void playerRespawned(ServerPlayer player) {}
    /** false refuses the change. */
    default boolean allowGameModeChange(ServerPlayer player, GameType gameType) { return true; }
    default void serverTick(MinecraftServer server) {}
    default void serverStopping(MinecraftServer server) {}
    default void serverStopped(MinecraftServer server) {}
    default void clientTick(Minecraft client) {}
}
