// Stand-in for Minecraft's ServerLevel: a level of the stand-in server. The world spawn is 0 64 0
// in the overworld.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public class ServerLevel extends Level {
    private static final LevelData.RespawnData WORLD_SPAWN = new LevelData.RespawnData(Level.OVERWORLD, new BlockPos(0, 64, 0));
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelData levelData, int minY) {
        super(dimension, levelData, minY);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public BlockPos getSharedSpawnPos() {
        // Fixed at 0 64 0 in this stub, while the game reads the spawn from the level data.
        return WORLD_SPAWN.pos();
    }

    public LevelData.RespawnData getRespawnData() {
        return WORLD_SPAWN;
    }

    public long getGameTime() {
        return server.getTickCount();
    }
}
