/*
 * Moves a server player to a block position within its current level, trying a connection-based
 * teleport first and falling back to setting the entity position directly. reviveTeleport chooses
 * the target through SpawnPointManager: the recorded death spot, the bed or anchor spot, or the
 * level's shared spawn, and then hands it to teleportPlayer. teleportWithDelay queues the same
 * teleport as a task on the server instead of running it inline. One lazily created instance is
 * shared, and it keeps no state of its own.
 */
package com.garlatix.hardcoretweaks.service;

import com.garlatix.hardcoretweaks.HardcoreTweaks;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class TeleportService {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TeleportService instance;

    private TeleportService() {}

    public static TeleportService getInstance() {
        if (instance == null) {
            instance = new TeleportService();
        }
        return instance;
    }

    /**
     * 使用多种方法尝试传送玩家
     * @param player 要传送的玩家
     * @param targetPos 目标位置
     * @return 是否传送成功
     */
    public boolean teleportPlayer(ServerPlayer player, BlockPos targetPos) {
        return teleportPlayer(player, targetPos, "Default teleport");
    }

    /**
     * 使用多种方法尝试传送玩家
     * @param player 要传送的玩家
     * @param targetPos 目标位置
     * @param context 传送上下文（用于日志）
     * @return 是否传送成功
     */
    public boolean teleportPlayer(ServerPlayer player, BlockPos targetPos, String context) {
        HardcoreTweaks.LOGGER.info("[TeleportService] === Starting teleport ({}) ===", context);
        HardcoreTweaks.LOGGER.info("[TeleportService] Player: {}", player.getScoreboardName());
        HardcoreTweaks.LOGGER.info("[TeleportService] Target position: {}", targetPos);

        // Adding 0.5 to x and z centres the player in the block column, while y stays on the
        // block's bottom face; for example, target (10, 64, -3) becomes (10.5, 64.0, -2.5).
        double x = targetPos.getX() + 0.5;
        double y = targetPos.getY();
        double z = targetPos.getZ() + 0.5;

        // 保持玩家当前的朝向，不要强制转向0,0
        float yRot = player.getYRot();  // 保持当前左右朝向
        float xRot = player.getXRot();  // 保持当前上下朝向

        HardcoreTweaks.LOGGER.info("[TeleportService] Teleport coordinates: x={}, y={}, z={}, yRot={}, xRot={}", x, y, z, yRot, xRot);

        // 方法1: 使用connection.teleport
        try {
            HardcoreTweaks.LOGGER.info("[TeleportService] Trying method 1: connection.teleport");
            // A null connection skips straight to method 2 instead of throwing.
            if (player.connection != null) {
                player.connection.teleport(x, y, z, yRot, xRot);
                HardcoreTweaks.LOGGER.info("[TeleportService] ✅ Method 1 success: connection.teleport");
                // Success here means only that the call returned without an exception; the
                // player's resulting position is not checked.
                return true;
            } else {
                HardcoreTweaks.LOGGER.warn("[TeleportService] player.connection is null");
            }
        } catch (Exception e) {
            HardcoreTweaks.LOGGER.error("[TeleportService] Method 1 failed: {}", e.getMessage());
        }

        // 方法2: 使用setPos作为最后的尝试
        try {
            HardcoreTweaks.LOGGER.info("[TeleportService] Trying method 2: setPos");
            // Reached when the connection is null or method 1 threw; this sets the server-side
            // position and rotation.
            player.setPos(x, y, z);
            player.setYRot(yRot);
            player.setXRot(xRot);
            HardcoreTweaks.LOGGER.info("[TeleportService] ✅ Method 2 success: setPos");
            return true;
        } catch (Exception e) {
            HardcoreTweaks.LOGGER.error("[TeleportService] Method 2 failed: {}", e.getMessage());
        }

        HardcoreTweaks.LOGGER.error("[TeleportService] ❌ All teleport methods failed!");
        // Reached only when both methods threw.
        return false;
    }
    /**
     * 带延迟的传送，交由服务器线程稍后执行
     * @param player 要传送的玩家
     * @param targetPos 目标位置
     * @param context 传送上下文
     */
    public void teleportWithDelay(ServerPlayer player, BlockPos targetPos, String context) {
        try {
            ServerLevel level = player.level();
            // The lambda runs later as a server task and has its own catch; the outer catch covers
            // only failures while getting the level or scheduling the task.
            level.getServer().execute(() -> {
                try {
                    HardcoreTweaks.LOGGER.info("[TeleportService] Executing delayed teleport: {}", context);
                    teleportPlayer(player, targetPos, "Delayed " + context);
                } catch (Exception e) {
                    HardcoreTweaks.LOGGER.error("[TeleportService] Delayed teleport failed: {}", e.getMessage());
                }
            });
            HardcoreTweaks.LOGGER.info("[TeleportService] Scheduled delayed teleport: {}", context);
        } catch (Exception e) {
            HardcoreTweaks.LOGGER.error("[TeleportService] Failed to schedule delayed teleport: {}", e.getMessage());
        }
    }

    /**
     * 执行复活传送逻辑
     * @param player 要传送的玩家
     * @param reviveAtSpawn 是否传送到重生点（true=重生点，false=死亡点）
     */
    public void reviveTeleport(ServerPlayer player, boolean reviveAtSpawn) {
        HardcoreTweaks.LOGGER.info("[TeleportService] === Starting revive teleport ===");
        HardcoreTweaks.LOGGER.info("[TeleportService] Player: {}", player.getScoreboardName());
        HardcoreTweaks.LOGGER.info("[TeleportService] Teleport to spawn point: {}", reviveAtSpawn);

        try {
            ServerLevel level = player.level();
            UUID playerId = player.getUUID();
            SpawnPointManager spawnManager = SpawnPointManager.getInstance();

            // 确定目标传送点
            BlockPos targetPos;
            // getDeathPosition returns null when the recorded death is in a different dimension,
            // so a death in another dimension also falls back to the world spawn.
            if (!reviveAtSpawn) {
                // 传送到死亡点 - 优先使用记录的死亡位置
                targetPos = spawnManager.getDeathPosition(playerId, level);
                if (targetPos == null) {
                    // 如果没有死亡记录（或死在其他维度），回退到世界重生点
                    targetPos = level.getSharedSpawnPos();
                    HardcoreTweaks.LOGGER.info("[TeleportService] No death record, using world spawn: {}", targetPos);
                } else {
                    HardcoreTweaks.LOGGER.info("[TeleportService] Using death position: {}", targetPos);
                }
            } else {
                // 传送到床/重生点
                targetPos = spawnManager.getPlayerSpawnPoint(playerId, level);
                HardcoreTweaks.LOGGER.info("[TeleportService] Using spawn point: {}", targetPos);
            }
            // 使用统一的传送方法
            boolean success = teleportPlayer(player, targetPos, "Revive teleport");

            if (success) {
                HardcoreTweaks.LOGGER.info("[TeleportService] ✅ Revive teleport successful!");
            } else {
                HardcoreTweaks.LOGGER.error("[TeleportService] ❌ Revive teleport failed!");
            }

        } catch (Exception e) {
            HardcoreTweaks.LOGGER.error("[TeleportService] Revive teleport exception: {}", e.getMessage());
            e.printStackTrace();
        }

        HardcoreTweaks.LOGGER.info("[TeleportService] === Revive teleport completed ===");
    }
}
