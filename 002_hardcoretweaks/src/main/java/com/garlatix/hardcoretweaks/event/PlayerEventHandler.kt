/*
 * Gives players in hardcore worlds a limited number of revives by hooking Fabric server events.
 * When a hardcore player is about to die, onDeath saves the death position and either cancels the
 * death (doRevive heals, cleans up and teleports the player) or lets it happen once the revive
 * limit is used up. pendingRevives carries that outcome per UUID from the death event to
 * AFTER_RESPAWN, where onRespawn restores survival, switches to spectator, or decides again from
 * the stored count. JOIN reports revive status, and DISCONNECT drops the per-player state. Nothing
 * runs until register is called.
 */
package com.garlatix.hardcoretweaks.event

import com.garlatix.hardcoretweaks.Config
import com.garlatix.hardcoretweaks.HardcoreTweaksFabric
import com.garlatix.hardcoretweaks.data.InvulnerabilityManager
import com.garlatix.hardcoretweaks.data.PlayerDataManager
import com.garlatix.hardcoretweaks.service.SpawnPointManager
import com.garlatix.hardcoretweaks.service.TeleportService
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.GameType

/**
 * Handles player events for revival and spawn point logic.
 */
object PlayerEventHandler {

    /**
     * Per-player outcome of the last death: true means revived, false means the limit was
     * exhausted. An entry is removed by the next respawn or by disconnect, so an entry written by
     * a cancelled death stays until one of those happens.
     */
    private val pendingRevives = ConcurrentHashMap<UUID, Boolean>()

    fun register() {
        // Intercept death
        ServerLivingEntityEvents.ALLOW_DEATH.register { entity, source, damage ->
            if (entity !is ServerPlayer) return@register true
            // Returning true lets the death go ahead unchanged, so non-hardcore worlds keep
            // vanilla behaviour.
            if (!entity.level().levelData.isHardcore) return@register true

            // Initialization is lazy: whichever of death or join comes first sets up the data
            // manager from the server.
            if (!PlayerDataManager.isInitialized()) {
                PlayerDataManager.initialize(entity.level().server)
            }

            // The callback returns onDeath's result directly: false cancels the death, true allows
            // it.
            return@register onDeath(entity)
        }

        // Handle respawn
        ServerPlayerEvents.AFTER_RESPAWN.register { oldPlayer, newPlayer, alive ->
            // alive: the player left the End through its exit portal, without a death.
            if (alive) return@register
            if (!newPlayer.level().levelData.isHardcore) return@register
            // Only deaths in hardcore worlds reach here, because the alive case returned above.
            onRespawn(newPlayer)
        }

        // Handle join
        ServerPlayConnectionEvents.JOIN.register { handler, sender, server ->
            val player = handler.player
            if (!player.level().levelData.isHardcore) return@register

            if (!PlayerDataManager.isInitialized()) {
                PlayerDataManager.initialize(server)
            }

            if (Config.showReviveMessages) {
                val uuid = player.uuid
                val current = PlayerDataManager.getRevives(uuid)
                val max = Config.maxRevives
                // Choosing the message: max 0 means revives are disabled and nothing is sent; -1
                // shows how many revives were used; otherwise it shows how many remain, e.g. max 3
                // and current 1 gives 2.
                val msg = when {
                    max == 0 -> return@register
                    max == -1 -> buildMessage("message.hardcoretweaks.revive_status_unlimited", current)
                    else -> buildMessage("message.hardcoretweaks.revive_status_remaining", max - current)
                }
                player.sendSystemMessage(msg, false)
            }
        }

        // Handle disconnect
        ServerPlayConnectionEvents.DISCONNECT.register { handler, server ->
            val player = handler.player
            val playerId = player.uuid

            // Without an entry, a later respawn takes the fallback branch in onRespawn instead of
            // a stale outcome.
            pendingRevives.remove(playerId)

            // Cleanup spawn data
            SpawnPointManager.cleanupPlayerData(playerId)
        }
    }

    private fun onDeath(player: ServerPlayer): Boolean {
        // If data is not ready, the death proceeds as a normal hardcore death.
        if (!PlayerDataManager.isInitialized()) return true

        val playerId = player.uuid
        val currentRevives = PlayerDataManager.getRevives(playerId)
        val maxRevives = Config.maxRevives

        HardcoreTweaksFabric.debug { "Player ${player.scoreboardName} died. Revives: $currentRevives/$maxRevives" }

        // Saved before either branch; both the revive path and onRespawn clear it again.
        SpawnPointManager.saveDeathPosition(player)

        // -1 means unlimited. With max 3, a current count of 2 revives the player, while a count
        // of 3 lets the death happen.
        return if (maxRevives == -1 || currentRevives < maxRevives) {
            // Allow revival
            doRevive(player, playerId, currentRevives, maxRevives)
            false
        } else {
            // Hardcore death
            handleHardcoreDeath(player, playerId)
            true
        }
    }

    /**
     * Stands in for a respawn without one happening: it restores the player in place, records the
     * revive, then moves them with TeleportService.
     */
    private fun doRevive(player: ServerPlayer, playerId: UUID, currentRevives: Int, maxRevives: Int) {
        // Ensure survival mode
        if (player.gameMode.gameModeForPlayer != GameType.SURVIVAL) {
            // Health is then clamped to the range 1 to maxHealth, so a configured 0 becomes 1 and
            // 40 with a maximum of 20 becomes 20.
            player.setGameMode(GameType.SURVIVAL)
        }

        // Set health
        player.health = Config.reviveHealth.toFloat().coerceIn(1.0f, player.maxHealth)

        // Clear effects
        player.removeAllEffects()

        // Clear arrows/stingers
        player.setArrowCount(0)
        // These clear arrows and bee stingers still stuck in the player from before the revive.
        player.setStingerCount(0)

        // Clear combat state (optional)
        try {
            // If the class cannot be loaded, this throws and control jumps to the catch before the
            // tracker is touched.
            javaClass.classLoader.loadClass("net.minecraft.world.damagesource.CombatTracker")
            // The tracker is declared on a parent class under a name remapped at runtime, so it
            // is read through its getter. Any failure is swallowed and the revive continues.
            player.combatTracker.recheckStatus()
        } catch (_: Exception) {
            // Ignore failures
        }

        // Update revives
        PlayerDataManager.incrementRevives(playerId)
        // Read back after incrementing, so the message shows the stored count rather than a
        // locally computed one.
        val newRevives = PlayerDataManager.getRevives(playerId)
        sendReviveMessage(player, newRevives, maxRevives)

        // Invulnerability
        val ticks = Config.invulnerableTime
        // A zero or negative time skips invulnerability.
        if (ticks > 0) InvulnerabilityManager.addInvulnerability(player, ticks)

        // Teleport
        TeleportService.reviveTeleport(player, Config.reviveAtSpawnPoint)

        // If a respawn still follows, onRespawn sees true and applies survival, health and
        // teleport again.
        pendingRevives[playerId] = true
        SpawnPointManager.clearDeathPosition(playerId)

        HardcoreTweaksFabric.LOGGER.info("Player ${player.scoreboardName} revived ($newRevives/$maxRevives)")
    }

    private fun handleHardcoreDeath(player: ServerPlayer, playerId: UUID) {
        // The death is allowed, and this flag makes the following respawn turn the player into a
        // spectator.
        pendingRevives[playerId] = false

        if (Config.showReviveMessages) {
            player.sendSystemMessage(
                Component.translatable("message.hardcoretweaks.revive_exhausted"),
                false
            )
        }

        HardcoreTweaksFabric.LOGGER.info("Player ${player.scoreboardName} exceeded revive limit")
    }

    private fun onRespawn(player: ServerPlayer) {
        val playerId = player.uuid
        // remove both reads and clears the flag, so each outcome applies to one respawn only; it
        // gives null when no flag was recorded.
        val shouldRevive = pendingRevives.remove(playerId)

        when (shouldRevive) {
            true -> {
                // Ensure survival mode for respawned player
                if (player.gameMode.gameModeForPlayer != GameType.SURVIVAL) {
                    player.setGameMode(GameType.SURVIVAL)
                }
                
                // Set health from config
                player.health = Config.reviveHealth.toFloat().coerceIn(1.0f, player.maxHealth)
                
                // Ensure teleport happened
                TeleportService.reviveTeleport(player, Config.reviveAtSpawnPoint)
                SpawnPointManager.clearDeathPosition(playerId)
                HardcoreTweaksFabric.LOGGER.info("Player ${player.scoreboardName} respawned")
            }
            false -> {
                player.setGameMode(GameType.SPECTATOR)
                SpawnPointManager.clearDeathPosition(playerId)
                HardcoreTweaksFabric.LOGGER.info("Player ${player.scoreboardName} -> spectator")
            }
            else -> {
                // No flag was recorded, so the decision is made again from the stored count,
                // without incrementing it.
                if (!PlayerDataManager.isInitialized()) return

                val current = PlayerDataManager.getRevives(playerId)
                val max = Config.maxRevives

                if (max == -1 || current < max) {
                    // Ensure survival mode
                    if (player.gameMode.gameModeForPlayer != GameType.SURVIVAL) {
                        player.setGameMode(GameType.SURVIVAL)
                    }
                    
                    // Set health from config
                    player.health = Config.reviveHealth.toFloat().coerceIn(1.0f, player.maxHealth)
                    
                    sendReviveMessage(player, current, max)
                }
            }
        }
    }

    /**
     * With a limit, the message shows revives used and revives left, e.g. 2 used of 3 gives 1
     * left.
     */
    private fun sendReviveMessage(player: ServerPlayer, revives: Int, max: Int) {
        if (!Config.showReviveMessages) return

        val msg = if (max == -1) {
            buildMessage("message.hardcoretweaks.revive_unlimited", revives)
        } else {
            buildMessage("message.hardcoretweaks.revive_limited", revives, max - revives)
        }

        player.sendSystemMessage(msg, false)
    }

    private fun buildMessage(key: String, vararg args: Any): MutableComponent {
        // The spread operator passes each vararg element as a separate translation argument.
        return Component.translatable(key, *args)
    }

    @JvmStatic
    fun getPlayerRevives(uuid: UUID): Int = PlayerDataManager.getRevives(uuid)

    @JvmStatic
    fun resetPlayerRevives(uuid: UUID) = PlayerDataManager.resetRevives(uuid)
}
