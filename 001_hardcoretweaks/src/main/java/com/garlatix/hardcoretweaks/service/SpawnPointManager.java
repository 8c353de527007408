package com.garlatix.hardcoretweaks.service;

import com.garlatix.hardcoretweaks.HardcoreTweaks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class SpawnPointManager {
    /**
     * Keyed by player UUID, holding one position and its dimension per player, so a later death
     * overwrites the earlier one. The map is static, so every caller shares it whatever the instance.
     */
    private static final Map<UUID, GlobalPos> deathPositions = new HashMap<>();
    private static SpawnPointManager instance;

    private SpawnPointManager() {}

    public static SpawnPointManager getInstance() {
        if (instance == null) {
            instance = new SpawnPointManager();
        }
        return instance;
    }

    /**
     * 保存玩家死亡位置
     * @param player 死亡的玩家
     */
    public void saveDeathPosition(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // Block-aligned position of the player's feet at death, not the exact double coordinates.
        BlockPos deathPos = player.blockPosition();
        deathPositions.put(playerId, new GlobalPos(player.level().dimension(), deathPos));

        HardcoreTweaks.LOGGER.info("[SpawnManager] Saved death position - Player: {}, Position: {}",
                player.getScoreboardName(), deathPos);
    }

    /**
     * 获取玩家的重生点
     * @param playerId 玩家UUID
     * @param level 世界
     * @return 重生点位置
     */
    public BlockPos getPlayerSpawnPoint(UUID playerId, ServerLevel level) {
        // 1. 优先尝试获取原版重生点（床、重生锚等）
        try {
            // This is null when the player is offline, and then the world spawn is used.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
            if (player != null) {
                ServerPlayer.RespawnConfig respawnConfig = player.getRespawnConfig();
                // A bed or anchor in another dimension is no spawn point for this level.
                if (respawnConfig != null && respawnConfig.dimension().equals(level.dimension())) {
                    BlockPos bedPos = respawnConfig.pos();

                    HardcoreTweaks.LOGGER.info("[SpawnManager] Using vanilla respawn position: {}", bedPos);
                    return bedPos;
                }
            }
        } catch (Exception e) {
            // Any exception falls through to the world spawn instead of propagating.
            HardcoreTweaks.LOGGER.debug("[SpawnManager] Failed to get vanilla respawn config: {}", e.getMessage());
        }

        // 2. 回退到世界重生点
        BlockPos worldSpawn = level.getSharedSpawnPos();
        HardcoreTweaks.LOGGER.info("[SpawnManager] Using world spawn point: {}", worldSpawn);
        return worldSpawn;
    }

    /**
     * 获取玩家的死亡位置
     * @param playerId 玩家UUID
     * @param level 世界
     * @return 死亡位置，如果没有记录或死在其他维度则返回null
     */
    public BlockPos getDeathPosition(UUID playerId, ServerLevel level) {
        // Null when no death was recorded, the record was cleared, or the death was in another dimension.
        GlobalPos deathPos = deathPositions.get(playerId);
        return deathPos != null && deathPos.dimension().equals(level.dimension()) ? deathPos.pos() : null;
    }

    /**
     * 清除玩家的死亡位置记录
     * @param playerId 玩家UUID
     */
    public void clearDeathPosition(UUID playerId) {
        deathPositions.remove(playerId);
        HardcoreTweaks.LOGGER.debug("[SpawnManager] Cleared death position - UUID: {}", playerId);
    }

    /**
     * 清理玩家相关数据
     * @param playerId 玩家UUID
     */
    public void cleanupPlayerData(UUID playerId) {
        // Same effect as clearDeathPosition; only the log message differs.
        deathPositions.remove(playerId);
        HardcoreTweaks.LOGGER.debug("[SpawnManager] Cleaned up player data - UUID: {}", playerId);
    }
}
