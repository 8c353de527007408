package com.garlatix.hardcoretweaks.service

import com.garlatix.hardcoretweaks.HardcoreTweaksFabric
import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.RespawnAnchorBlock
import net.minecraft.world.level.levelgen.Heightmap

/**
 * Handles teleportation logic for revive and respawn actions.
 *
 * - Revive at spawn or void death → teleport to bed/anchor/overworld spawn
 * - Otherwise → safe teleport near death position (spawn if no death position is known)
 */
object TeleportService {

    /**
     * Teleport a player after revive.
     * If reviveAtSpawn is true, use SpawnPointManager.
     * Otherwise, return to the death position, falling back to spawn if none is recorded.
     *
     * Also checks if the player's death was a void death — if so, always spawns
     * regardless of reviveAtSpawn.
     */
    fun reviveTeleport(player: ServerPlayer, reviveAtSpawn: Boolean) {
        val deathInfo = SpawnPointManager.getDeathInfo(player.uuid)
        // A death recorded below the world's minimum Y is a void death; returning there would drop
        // the player into the void again.
        val voidDeath = deathInfo != null && deathInfo.pos.y < player.level().minY

        // A void death sends the player to spawn even when reviveAtSpawn is false.
        if (reviveAtSpawn || voidDeath) {
            // Revive at spawn or void death — spawn at bed/anchor/overworld spawn
            val server = player.level().server
            val overworld = server.overworld()
            val spawn = SpawnPointManager.getPlayerSpawnInfo(player, overworld)
            teleportToSpawn(player, spawn)
            if (voidDeath) {
                HardcoreTweaksFabric.LOGGER.info("[Teleport] Player ${player.scoreboardName} void death → spawn @ ${spawn.pos}")
            }
        } else {
            // Normal revive — return to death location
            if (deathInfo != null) {
                teleportSafe(player, deathInfo.pos, deathInfo.dimension)
            } else {
                // Fallback: go to overworld spawn
                val server = player.level().server
                val overworld = server.overworld()
                val spawn = SpawnPointManager.getPlayerSpawnInfo(player, overworld)
                teleportToSpawn(player, spawn)
            }
        }
    }

    /**
     * Teleport a player to their bed/anchor/overworld spawn.
     */
    private fun teleportToSpawn(player: ServerPlayer, spawnInfo: SpawnPointManager.SpawnInfo) {
        val server = player.level().server
        // If the spawn dimension is not loaded on this server, the player goes to the overworld
        // instead.
        val targetLevel = server.getLevel(spawnInfo.dimension)
            ?: server.overworld()

        // Check if we're teleporting to a respawn anchor - we need to drain it
        val blockState = targetLevel.getBlockState(spawnInfo.pos)
        // The block at the spawn position in the target level decides whether this is an anchor,
        // so a charge is consumed before the teleport.
        val isAnchor = blockState.block is RespawnAnchorBlock

        if (isAnchor) {
            // Consume an anchor charge
            SpawnPointManager.consumeAnchorCharge(player, spawnInfo.pos)
        }

        // A non-solid spawn block uses the column's MOTION_BLOCKING height, the first Y above the
        // highest motion-blocking block. For example, if the spawn is at y=64 under blocks topping
        // out at y=69, the player lands at 70.0.
        val targetY = if (!isAnchor && !blockState.blocksMotion() && !blockState.isSolid) {
            // Open spawn point — use the surface height at this column
            targetLevel.getHeight(
                Heightmap.Types.MOTION_BLOCKING,
                spawnInfo.pos.x, spawnInfo.pos.z
            ).toDouble()
        } else {
            // Anchor or block-based spawn point — standing ON TOP of the block
            spawnInfo.pos.y + 1.0
        }

        // Use teleportTo() for cross-dimension/same-dimension teleportation
        val destX = spawnInfo.pos.x + 0.5
        // Adding 0.5 centres the player in the block, so x=10 becomes 10.5.
        val destZ = spawnInfo.pos.z + 0.5

        // An empty relative set makes all coordinates absolute. Yaw and pitch keep the player's
        // current facing.
        player.teleportTo(
            targetLevel,
            destX,
            targetY,
            destZ,
            emptySet(),
            player.yRot,
            player.xRot,
            false
        )
        HardcoreTweaksFabric.LOGGER.info("[Teleport] Player ${player.scoreboardName} → spawn @ ${spawnInfo.pos} (y=$targetY) in ${spawnInfo.dimension}")
    }

    /**
     * Safely teleport a player near their death position.
     */
    private fun teleportSafe(player: ServerPlayer, pos: BlockPos, dim: ResourceKey<Level>) {
        val server = player.level().server
        val targetLevel = server.getLevel(dim) ?: server.overworld()

        // Find the nearest safe position
        var safeY = pos.y.toDouble()
        var found = false

        // Scan downward from the death position for air blocks
        for (dy in 0 downTo -64) {
            val checkY = pos.y + dy
            val above = targetLevel.getBlockState(BlockPos(pos.x, checkY + 1, pos.z))
            val at = targetLevel.getBlockState(BlockPos(pos.x, checkY, pos.z))
            val below = targetLevel.getBlockState(BlockPos(pos.x, checkY - 1, pos.z))

            // Need 2 air blocks above a solid ground block
            if ((below.blocksMotion() || below.isSolid) && at.isAir && above.isAir) {
                safeY = checkY.toDouble()
                found = true
                break
            }
        }

        // Nothing safe within 64 blocks below, so the column's top motion-blocking height is used
        // instead.
        if (!found) {
            // If no safe spot found below, use the ground level at this position
            safeY = targetLevel.getHeight(
                Heightmap.Types.MOTION_BLOCKING,
                pos.x, pos.z
            ).toDouble()
        }

        // Use teleportTo() for cross-dimension/same-dimension teleportation
        val destX = pos.x + 0.5
        val destZ = pos.z + 0.5

        player.teleportTo(
            targetLevel,
            destX,
            safeY,
            destZ,
            emptySet(),
            player.yRot,
            player.xRot,
            false
        )
        HardcoreTweaksFabric.LOGGER.info("[Teleport] Player ${player.scoreboardName} → death pos @ $pos (y=$safeY)")
    }
}
