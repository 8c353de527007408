// Stand-in for Minecraft's ServerPlayer: game mode changes pass through the loader's hooks, as the
// game's do through the loader's events and mixins.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private RespawnConfig respawnConfig;
    private boolean disconnected;

    /** A bed or anchor spawn point. */
    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
        public BlockPos pos() {
            return respawnData.pos();
        }

        public ResourceKey<Level> dimension() {
            return respawnData.dimension();
        }
    }

    /** A player with the offline-mode UUID of the name, at the world spawn. */
    public ServerPlayer(ServerLevel level, String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), level, name);
        BlockPos spawn = level.getSharedSpawnPos();
        setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public boolean setGameMode(GameType gameType) {
        if (!level().getServer().getHooks().allowGameModeChange(this, gameType)) return false;
        return gameMode.changeGameModeForPlayer(gameType);
    }

    public RespawnConfig getRespawnConfig() { return respawnConfig; }
    public void setRespawnPosition(RespawnConfig respawnConfig) { this.respawnConfig = respawnConfig; }

    public boolean hasDisconnected() { return disconnected; }
    public void setDisconnected(boolean disconnected) { this.disconnected = disconnected; }

    public void sendSystemMessage(Component message, boolean actionBar) {
        displayClientMessage(message, actionBar);
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean resetCamera) {
        // The relatives and resetCamera arguments are ignored in this stub, so every coordinate
        // and rotation is taken as absolute. The game adds the relative ones to the player's
        // current values.
        this.level = level;
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        return true;
    }
}
