/*
 * Lets players in a hardcore world survive death a configured number of times before being moved
 * to spectator. On death the handler records the block position, then either cancels the death,
 * restores the player, stores a higher revive count and grants timed invulnerability, or marks the
 * player as out of revives. The two static maps, keyed by player UUID, carry that choice from the
 * death event to the respawn event. The respawn handler teleports a revived player through a task
 * given to the server executor, or switches an exhausted player to spectator. Login, logout,
 * game-mode changes and level loads add status messages, map cleanup, a spectator block and the
 * natural-regeneration rule, and static helpers read, reset or overwrite the stored count.
 */
package com.garlatix.hardcoretweaks.event;

import com.garlatix.hardcoretweaks.Config;
import com.garlatix.hardcoretweaks.HardcoreTweaks;
import com.garlatix.hardcoretweaks.data.InvulnerabilityManager;
import com.garlatix.hardcoretweaks.data.PlayerDataManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class PlayerEventHandler {

    /**
     * Written by the death handler: true means revived and false means out of revives. The respawn
     * handler reads the entry and removes it. A missing entry sends respawn to its fallback
     * branch.
     */
    private static final Map<UUID, Boolean> pendingRevives = new HashMap<>();
    /**
     * Block position at the last death, read by the respawn teleport when revive-at-spawn is off.
     * Entries are removed on respawn, logout and reset.
     */
    private static final Map<UUID, BlockPos> deathPositions = new HashMap<>();

    /**
     * Ignores non-server players and non-hardcore worlds. If the data manager is not initialized
     * it returns before writing any state, so the death goes ahead unchanged.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.level().getLevelData().isHardcore()) return;

        if (!PlayerDataManager.isInitialized()) {
            HardcoreTweaks.LOGGER.error("Player data manager not initialized, cannot process death event");
            return;
        }

        UUID playerId = player.getUUID();

        PlayerDataManager.validatePlayerData(playerId);

        int currentRevives = PlayerDataManager.getRevives(playerId);
        int maxRevives = Config.MAX_REVIVES.get();

        // Recorded before the branch, so an exhausted player also gets an entry, which the
        // spectator branch of respawn removes later.
        deathPositions.put(playerId, player.blockPosition());

        if (canRevive(currentRevives, maxRevives)) {
            handleRevive(event, player, playerId, currentRevives, maxRevives);
        } else {
            handleHardcoreDeath(event, player, playerId);
        }
    }

    /**
     * -1 means unlimited. With a max of 3, a count of 2 passes and a count of 3 fails. A max of 0
     * never passes for a non-negative count.
     */
    private boolean canRevive(int currentRevives, int maxRevives) {
        return maxRevives == -1 || currentRevives < maxRevives;
    }

    /**
     * Cancelling the event is tried first. Health is set to 1 only if cancelling threw. Then come
     * the pending flag, the restore, the count increment, the message and invulnerability, and
     * deathCancelled is only logged.
     */
    private void handleRevive(LivingDeathEvent event, ServerPlayer player, UUID playerId, int currentRevives, int maxRevives) {
        boolean deathCancelled = false;

        try {
            event.setCanceled(true);
            deathCancelled = true;
            HardcoreTweaks.LOGGER.debug("Successfully cancelled death event for player {}", player.getScoreboardName());
        } catch (Exception e) {
            HardcoreTweaks.LOGGER.debug("Could not cancel death event via setCanceled: {}", e.getMessage());
        }

        if (!deathCancelled) {
            try {
                player.setHealth(1.0f);
                deathCancelled = true;
                HardcoreTweaks.LOGGER.debug("Prevented death by setting health for player {}", player.getScoreboardName());
            } catch (Exception e) {
                HardcoreTweaks.LOGGER.warn("Could not prevent death for player {}: {}", player.getScoreboardName(), e.getMessage());
            }
        }

        // When no respawn follows, this entry stays until a later respawn, a logout or a reset
        // removes it.
        pendingRevives.put(playerId, true);

        performRevive(player);

        // The count is read back after the increment instead of adding one locally, so the message
        // shows whatever the data manager stored.
        PlayerDataManager.incrementRevives(playerId);
        int newRevives = PlayerDataManager.getRevives(playerId);

        sendReviveMessage(player, newRevives, maxRevives);

        addInvulnerability(player);

        HardcoreTweaks.LOGGER.info("Player {} revived ({}/{}) - Death cancelled: {}",
                player.getScoreboardName(), newRevives, maxRevives, deathCancelled);
    }

    /**
     * Forces survival, sets health to the configured revive value, then asks the combat tracker to
     * recheck its status after the restore.
     */
    private void performRevive(ServerPlayer player) {
        player.setGameMode(GameType.SURVIVAL);
        player.setHealth(Config.REVIVE_HEALTH.get());
        player.getCombatTracker().recheckStatus();
    }

    /**
     * Uses the count after the increment. With a max of 5 and a new count of 2, the limited
     * message shows 2 used and 3 remaining. The unlimited message carries only the count.
     */
    private void sendReviveMessage(ServerPlayer player, int currentRevives, int maxRevives) {
        if (!Config.SHOW_REVIVE_MESSAGES.get()) return;

        Component message;
        if (maxRevives == -1) {
            message = Component.translatable("message.hardcoretweaks.revive_unlimited", currentRevives);
        } else {
            int remaining = maxRevives - currentRevives;
            message = Component.translatable("message.hardcoretweaks.revive_limited", currentRevives, remaining);
        }

        player.displayClientMessage(message, false);
    }

    /**
     * A configured time of zero or less skips invulnerability.
     */
    private void addInvulnerability(ServerPlayer player) {
        int invulnerableTicks = Config.INVULNERABLE_TIME.get();
        if (invulnerableTicks > 0) {
            InvulnerabilityManager.addInvulnerability(player, invulnerableTicks);
        }
    }

    /**
     * The event is not cancelled, so the hardcore death proceeds. The false flag makes the next
     * respawn switch the player to spectator.
     */
    private void handleHardcoreDeath(LivingDeathEvent event, ServerPlayer player, UUID playerId) {
        pendingRevives.put(playerId, false);

        player.displayClientMessage(
                Component.translatable("message.hardcoretweaks.revive_exhausted"),
                false
        );

        HardcoreTweaks.LOGGER.info("Player {} exceeded revive limit, allowing hardcore death", player.getScoreboardName());
    }

    /**
     * Handles three cases: a pending revive, a pending exhausted death, or no entry, which applies
     * the revive limit again.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Leaving the End through its exit portal is a respawn without a death.
        if (event.isEndConquered()) return;
        if (!player.level().getLevelData().isHardcore()) return;

        if (!PlayerDataManager.isInitialized()) {
            HardcoreTweaks.LOGGER.error("Player data manager not initialized, cannot process respawn event");
            return;
        }

        UUID playerId = player.getUUID();
        Boolean shouldRevive = pendingRevives.get(playerId);

        // Mode and health are set right away. The teleport runs through the server executor, and
        // the lambda rechecks that the player is alive and connected before moving them.
        if (shouldRevive != null && shouldRevive) {
            player.setGameMode(GameType.SURVIVAL);
            player.setHealth(Config.REVIVE_HEALTH.get());

            ServerLevel level = player.level();
            level.getServer().execute(() -> {
                if (player.isAlive() && !player.hasDisconnected()) {
                    try {
                        if (!Config.REVIVE_AT_SPAWN_POINT.get()) {
                            BlockPos deathPos = deathPositions.get(playerId);
                            if (deathPos != null) {
                                // Aims at the block centre by adding 0.5 on X and Z with Y at the
                                // block base, and keeps the current rotation. Block (10, 64, -3)
                                // becomes (10.5, 64, -2.5).
                                player.connection.teleport(
                                        deathPos.getX() + 0.5,
                                        deathPos.getY(),
                                        deathPos.getZ() + 0.5,
                                        player.getYRot(),
                                        player.getXRot()
                                );
                                HardcoreTweaks.LOGGER.info("Player {} revived at death location: {}",
                                        player.getScoreboardName(), deathPos);
                            } else {
                                // With no recorded position, the shared world spawn of the
                                // player's level is used instead.
                                BlockPos worldSpawn = level.getSharedSpawnPos();
                                player.connection.teleport(
                                        worldSpawn.getX() + 0.5,
                                        worldSpawn.getY(),
                                        worldSpawn.getZ() + 0.5,
                                        player.getYRot(),
                                        player.getXRot()
                                );
                                HardcoreTweaks.LOGGER.info("Player {} revived at world spawn (fallback, no death pos): {}",
                                        player.getScoreboardName(), worldSpawn);
                            }
                        } else {
                            BlockPos worldSpawn = level.getSharedSpawnPos();
                            player.connection.teleport(
                                    worldSpawn.getX() + 0.5,
                                    worldSpawn.getY(),
                                    worldSpawn.getZ() + 0.5,
                                    player.getYRot(),
                                    player.getXRot()
                            );
                            HardcoreTweaks.LOGGER.info("Player {} revived at world spawn: {}",
                                    player.getScoreboardName(), worldSpawn);
                        }
                    } catch (Exception e) {
                        HardcoreTweaks.LOGGER.error("Failed to teleport player {} on revive: {}",
                                player.getScoreboardName(), e.getMessage());
                    }
                }
            });

            // Both entries are cleared once the task has been handed off, whether or not it has
            // run yet.
            pendingRevives.remove(playerId);
            deathPositions.remove(playerId);

        } else if (shouldRevive != null && !shouldRevive) {
            // The exhausted branch switches to spectator and clears the same entries.
            player.setGameMode(GameType.SPECTATOR);
            pendingRevives.remove(playerId);
            deathPositions.remove(playerId);

            HardcoreTweaks.LOGGER.info("Player {} set to spectator mode", player.getScoreboardName());
        } else {
            int currentRevives = PlayerDataManager.getRevives(playerId);
            int maxRevives = Config.MAX_REVIVES.get();

            if (maxRevives == -1 || currentRevives < maxRevives) {
                player.setGameMode(GameType.SURVIVAL);
                player.setHealth(Config.REVIVE_HEALTH.get());

                PlayerDataManager.incrementRevives(playerId);
                currentRevives = PlayerDataManager.getRevives(playerId);

                if (Config.SHOW_REVIVE_MESSAGES.get()) {
                    // -1 is only a marker for unlimited. A limited max still has remaining of at
                    // least 0 here, because the count was below the max before the increment. With
                    // a max of 3 and a new count of 1, remaining is 2.
                    int remaining = maxRevives == -1 ? -1 : maxRevives - currentRevives;
                    Component message;
                    if (remaining == -1) {
                        message = Component.translatable("message.hardcoretweaks.revive_unlimited", currentRevives);
                    } else {
                        message = Component.translatable("message.hardcoretweaks.revive_limited", currentRevives, remaining);
                    }
                    player.displayClientMessage(message, false);
                }

                if (Config.REVIVE_AT_SPAWN_POINT.get()) {
                    ServerLevel level = player.level();
                    level.getServer().execute(() -> {
                        if (player.isAlive() && !player.hasDisconnected()) {
                            try {
                                BlockPos worldSpawn = level.getSharedSpawnPos();
                                player.connection.teleport(
                                        worldSpawn.getX() + 0.5,
                                        worldSpawn.getY(),
                                        worldSpawn.getZ() + 0.5,
                                        player.getYRot(),
                                        player.getXRot()
                                );
                                HardcoreTweaks.LOGGER.info("Player {} auto-revived at world spawn: {}",
                                        player.getScoreboardName(), worldSpawn);
                            } catch (Exception e) {
                                HardcoreTweaks.LOGGER.error("Failed to teleport player {} on auto-revive: {}",
                                        player.getScoreboardName(), e.getMessage());
                            }
                        }
                    });
                }

                // The logged "Data saved" value is just whether the data manager is initialized.
                HardcoreTweaks.LOGGER.info("Player {} auto-revived on respawn ({}/{}) - Data saved: {}",
                        player.getScoreboardName(), currentRevives, maxRevives, PlayerDataManager.isInitialized());
            }
        }
    }

    /**
     * While revives remain, a change to spectator is cancelled and survival is forced. That forced
     * switch fires this event again with survival, which does not match the spectator check, so it
     * does not loop. With none left the change proceeds, which lets the respawn spectator branch
     * take effect.
     */
    @SubscribeEvent
    public void onPlayerChangeGameMode(PlayerEvent.PlayerChangeGameModeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.level().getLevelData().isHardcore()) return;

        if (event.getNewGameMode() == GameType.SPECTATOR) {
            UUID playerId = player.getUUID();
            int currentRevives = PlayerDataManager.getRevives(playerId);
            int maxRevives = Config.MAX_REVIVES.get();

            if (maxRevives == -1 || currentRevives < maxRevives) {
                try {
                    event.setCanceled(true);
                } catch (Exception e) {
                    HardcoreTweaks.LOGGER.warn("Could not cancel game mode change event: {}", e.getMessage());
                }

                player.setGameMode(GameType.SURVIVAL);
                HardcoreTweaks.LOGGER.info("Prevented player {} from being set to spectator mode (has revives remaining)",
                        player.getScoreboardName());
            }
        }
    }

    /**
     * Shown only when revive messages are enabled. A max of 0 shows nothing. A limited max shows
     * only the remaining count, so a max of 3 with 1 used shows 2.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.level().getLevelData().isHardcore()) return;

        if (Config.SHOW_REVIVE_MESSAGES.get()) {
            if (!PlayerDataManager.isInitialized()) {
                HardcoreTweaks.LOGGER.error("Player data manager not initialized, cannot show revive status");
                return;
            }

            UUID playerId = player.getUUID();
            int currentRevives = PlayerDataManager.getRevives(playerId);
            int maxRevives = Config.MAX_REVIVES.get();

            if (maxRevives != 0) {
                Component message;
                if (maxRevives == -1) {
                    message = Component.translatable("message.hardcoretweaks.revive_status_unlimited", currentRevives);
                } else {
                    int remaining = maxRevives - currentRevives;
                    message = Component.translatable("message.hardcoretweaks.revive_status_remaining", remaining);
                }

                player.displayClientMessage(message, false);
                HardcoreTweaks.LOGGER.info("Player {} logged in with {} revives (max: {})",
                        player.getScoreboardName(), currentRevives, maxRevives);
            }
        }
    }

    /**
     * Clears both maps for any server player, hardcore or not, so a pending decision is lost and
     * the next respawn uses the fallback branch.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID playerId = player.getUUID();
        pendingRevives.remove(playerId);
        deathPositions.remove(playerId);

        if (PlayerDataManager.isInitialized()) {
            HardcoreTweaks.LOGGER.debug("Player {} logged out, data should be saved", player.getScoreboardName());
        }
    }

    /**
     * Runs for every server-side level load, so each dimension load sets natural regeneration to
     * false again while the lock is on. Turning the lock off does not set it back to true.
     */
    @SubscribeEvent
    public void onWorldLoad(LevelEvent.Load event) {
        if (event.getLevel().isClientSide()) return;

        if (Config.LOCK_HARDCORE_MODE.get()) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                server.getGameRules().getRule(GameRules.RULE_NATURAL_REGENERATION).set(false, server);
            }
        }
    }

    /**
     * Returns 0 when the data manager is not initialized, which callers cannot tell apart from a
     * real count of zero.
     */
    public static int getPlayerRevives(UUID playerId) {
        if (!PlayerDataManager.isInitialized()) {
            HardcoreTweaks.LOGGER.warn("Player data manager not initialized, returning 0 revives");
            return 0;
        }
        return PlayerDataManager.getRevives(playerId);
    }

    /**
     * Also clears the pending maps, so an earlier death decision cannot override the reset count
     * at the next respawn.
     */
    public static void resetPlayerRevives(UUID playerId) {
        if (!PlayerDataManager.isInitialized()) {
            HardcoreTweaks.LOGGER.error("Player data manager not initialized, cannot reset revives");
            return;
        }
        PlayerDataManager.resetRevives(playerId);
        pendingRevives.remove(playerId);
        deathPositions.remove(playerId);
    }

    /**
     * Leaves the pending maps alone, so a decision already stored for an earlier death still
     * decides the next respawn.
     */
    public static void setPlayerRevives(UUID playerId, int revives) {
        if (!PlayerDataManager.isInitialized()) {
            HardcoreTweaks.LOGGER.error("Player data manager not initialized, cannot set revives");
            return;
        }
        PlayerDataManager.setRevives(playerId, revives);
    }
}
