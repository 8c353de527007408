/*
 * Calls the spawn-point and teleport singletons directly on a server started in a temporary
 * folder, with one player placed in the overworld. The first test follows a death position from
 * saving, through revive teleports and a delayed teleport, to clearing. The second checks that a
 * death position and a bed in another dimension are ignored. World spawn is block 0 64 0, and
 * teleports land at x and z plus 0.5.
 */
package com.garlatix.hardcoretweaks.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.standin.GameHooks;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** N14: the services' public calls on a stand-in server, as another part of a mod would make them. */
class SpawnAndTeleportServiceTest {
    @TempDir
    Path dir;

    @Test
    void deathPositionSpawnPointAndTeleports() throws Exception {
        MinecraftServer server = new MinecraftServer(dir, new GameHooks() {});
        server.start();
        ServerLevel overworld = server.overworld();
        ServerPlayer steve = server.getPlayerList().placeNewPlayer(overworld, "Steve");
        SpawnPointManager spawns = SpawnPointManager.getInstance();
        TeleportService teleports = TeleportService.getInstance();

        steve.setPos(10.7, 70.2, -3.4);
        spawns.saveDeathPosition(steve);
        // The death block floors each coordinate: 10.7 gives 10, 70.2 gives 70, -3.4 gives -4.
        assertEquals(new BlockPos(10, 70, -4), spawns.getDeathPosition(steve.getUUID(), overworld));
        // With no respawn position set, the spawn point falls back to world spawn.
        assertEquals(new BlockPos(0, 64, 0), spawns.getPlayerSpawnPoint(steve.getUUID(), overworld));
        steve.setRespawnPosition(new ServerPlayer.RespawnConfig(new LevelData.RespawnData(Level.OVERWORLD, new BlockPos(5, 64, 5)), false));
        assertEquals(new BlockPos(5, 64, 5), spawns.getPlayerSpawnPoint(steve.getUUID(), overworld));

        // false revives at the saved death block and true at the spawn point: 10.5 70 -3.5, then
        // 5.5 64 5.5.
        teleports.reviveTeleport(steve, false);
        assertPosition(steve, 10.5, 70, -3.5);
        teleports.reviveTeleport(steve, true);
        assertPosition(steve, 5.5, 64, 5.5);

        teleports.teleportWithDelay(steve, new BlockPos(-8, 66, 2), "test");
        // The delayed teleport leaves the player in place until the next server tick.
        assertPosition(steve, 5.5, 64, 5.5);
        server.tickServer();
        assertPosition(steve, -7.5, 66, 2.5);

        spawns.clearDeathPosition(steve.getUUID());
        assertNull(spawns.getDeathPosition(steve.getUUID(), overworld));
        // With the death position cleared, a revive without the spawn flag falls back to world
        // spawn.
        teleports.reviveTeleport(steve, false);
        assertPosition(steve, 0.5, 64, 0.5);
    }

    @Test
    void deathPositionAndBedInAnotherDimensionAreNotUsedHere() throws Exception {
        MinecraftServer server = new MinecraftServer(dir, new GameHooks() {});
        server.start();
        ServerLevel nether = server.getLevel(Level.NETHER);
        ServerPlayer steve = server.getPlayerList().placeNewPlayer(server.overworld(), "Steve");
        SpawnPointManager spawns = SpawnPointManager.getInstance();
        steve.setRespawnPosition(new ServerPlayer.RespawnConfig(new LevelData.RespawnData(Level.OVERWORLD, new BlockPos(5, 64, 5)), false));
        steve.teleportTo(nether, 30.5, 40, 30.5, Set.of(), 0, 0, false);
        spawns.saveDeathPosition(steve);

        // Asked for the nether, the spawn point gives 0 64 0, not the overworld position 5 64 5.
        assertEquals(new BlockPos(0, 64, 0), spawns.getPlayerSpawnPoint(steve.getUUID(), nether));
        steve.teleportTo(server.overworld(), 0.5, 64, 0.5, Set.of(), 0, 0, false);
        // Back in the overworld, the death position saved in the nether is not used, so the revive
        // lands at world spawn rather than 30.5 40 30.5.
        TeleportService.getInstance().reviveTeleport(steve, false);
        assertPosition(steve, 0.5, 64, 0.5);
    }

    private static void assertPosition(ServerPlayer player, double x, double y, double z) {
        assertEquals(x, player.getX());
        assertEquals(y, player.getY());
        assertEquals(z, player.getZ());
    }
}
