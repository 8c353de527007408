package com.garlatix.hardcoretweaks.service

import com.garlatix.hardcoretweaks.HardcoreTweaksFabric
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.BedBlock
import net.minecraft.world.level.block.RespawnAnchorBlock
import net.minecraft.world.level.storage.LevelData

/**
 * Manages spawn logic:
 *
 * - If the player has a valid bed/anchor spawn → respawn at that spawn point
 * - Otherwise → fall back to world spawn
 */
object SpawnPointManager {

    /**
     * Same shape as DeathInfo but a separate type, so spawn and death positions cannot be swapped.
     */
    data class SpawnInfo(val pos: BlockPos, val dimension: ResourceKey<Level>)
    data class DeathInfo(val pos: BlockPos, val dimension: ResourceKey<Level>)

    /**
     * One entry per player, overwritten by each death and removed on clear or disconnect.
     */
    private val deathPositions = ConcurrentHashMap<UUID, DeathInfo>()

    /**
     * Store player death position.
     */
    fun saveDeathPosition(player: ServerPlayer) {
        /**
         * containing floors each coordinate, so x = -0.5 becomes block -1.
         */
        deathPositions[player.uuid] = DeathInfo(
            BlockPos.containing(player.x, player.y, player.z),
            player.level().dimension()
        )
    }

    /**
     * Returns the spawn position for a player, in priority order:
     * 1. Bed / Respawn Anchor
     * 2. World spawn of the target level
     */
    fun getPlayerSpawnInfo(player: ServerPlayer, targetLevel: ServerLevel): SpawnInfo {
        // ---------- 1. Bed / Respawn Anchor ----------
        val respawnConfig = player.respawnConfig
        // DEFAULT is treated as "no personal spawn set".
        if (respawnConfig != null && respawnConfig.respawnData() != LevelData.RespawnData.DEFAULT) {
            val data = respawnConfig.respawnData()
            val pos = data.pos()
            val dim = data.dimension()

            // Validate block exists and is usable
            val senderLevel = player.level().server.getLevel(dim)
            // The block is checked in the spawn's own dimension, not targetLevel. If that level is
            // not loaded, world spawn is used.
            if (senderLevel != null && isValidSpawnBlock(senderLevel, pos)) {
                HardcoreTweaksFabric.debug { "[SpawnManager] Valid spawn: $pos in $dim" }
                return SpawnInfo(pos, dim)
            }
            
            // Block destroyed/exhausted - fall back
            HardcoreTweaksFabric.LOGGER.info("[SpawnManager] Spawn block invalid (destroyed/exhausted) at $pos, falling back to world spawn")
        }

        // ---------- 2. World spawn ----------
        val respawnData = targetLevel.respawnData
        // World spawn is used only when it is not DEFAULT. Otherwise the origin fallback applies.
        if (respawnData != LevelData.RespawnData.DEFAULT) {
            val pos = respawnData.pos()
            val dim = respawnData.dimension()
            HardcoreTweaksFabric.LOGGER.info("[SpawnManager] World spawn: $pos in $dim")
            return SpawnInfo(pos, dim)
        }

        // Fallback
        HardcoreTweaksFabric.LOGGER.warn("[SpawnManager] No valid spawn, using origin")
        return SpawnInfo(BlockPos.ZERO, Level.OVERWORLD)
    }

    /**
     * Checks if a block at the given position is still a valid spawn point.
     * - Beds: must still exist
     * - Respawn anchors: must exist AND have charges > 0
     */
    private fun isValidSpawnBlock(level: ServerLevel, pos: BlockPos): Boolean {
        val state = level.getBlockState(pos)
        val block = state.block

        // Any bed block counts. An anchor needs charge above 0, and every other block is invalid.
        return when (block) {
            is RespawnAnchorBlock -> {
                // Anchor is valid if it has charges remaining
                state.getValue(RespawnAnchorBlock.CHARGE) > 0
            }
            is BedBlock -> {
                // Bed is valid if it still exists
                true
            }
            else -> {
                // Block is no longer a valid spawn point
                false
            }
        }
    }

    /**
     * Consumes one charge from a respawn anchor when a player respawns from it.
     */
    fun consumeAnchorCharge(player: ServerPlayer, anchorPos: BlockPos) {
        // Reads the player's current level, so the anchor must be in the player's dimension.
        val level = player.level()
        val state = level.getBlockState(anchorPos)
        
        if (state.block is RespawnAnchorBlock) {
            val currentCharge = state.getValue(RespawnAnchorBlock.CHARGE)
            // A charge of 0 is left alone, so it never goes negative. Example: 4 becomes 3.
            if (currentCharge > 0) {
                val newState = state.setValue(RespawnAnchorBlock.CHARGE, currentCharge - 1)
                // Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(anchorPos, newState, 3)
                HardcoreTweaksFabric.LOGGER.info("[SpawnManager] Consumed 1 anchor charge at $anchorPos (${currentCharge - 1} remaining)")
            }
        }
    }

    /**
     * Null when no death was recorded or it was already cleared.
     */
    fun getDeathInfo(playerId: UUID): DeathInfo? = deathPositions[playerId]

    fun clearDeathPosition(playerId: UUID) {
        deathPositions.remove(playerId)
    }

    /**
     * Same effect as clearDeathPosition. It is called on disconnect.
     */
    fun cleanupPlayerData(playerId: UUID) {
        deathPositions.remove(playerId)
    }
}
