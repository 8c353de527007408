/*
 * Runs the Fabric mod's server side end to end. Each test writes any config or server.properties
 * it needs, feeds console lines to a server run, and searches the printed output and the files
 * left in the run folder. Runs within one test share a temporary folder, so their config and world
 * data carry over. Lines starting with "/" are console commands, "as Steve" runs one as that
 * player, and the rest act on players, blocks and the clock directly.
 */
package com.garlatix.hardcoretweaks;

import static com.garlatix.hardcoretweaks.ConsoleRun.config;
import static com.garlatix.hardcoretweaks.ConsoleRun.configFile;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric part's server jobs (F1 to F11 of shared/jobs.md), typed at the stand-in console. */
class FabricServerTest {
    @TempDir
    Path dir;

    private String run(String... lines) throws Exception {
        return ConsoleRun.run(dir, false, lines);
    }

    @Test
    void modInitializesWritesDefaultConfigAndReadsItBack() throws Exception {
        assertTrue(run("stop").contains("Hardcore Tweaks (Fabric) loaded!"));
        assertTrue(configFile(dir).contains("\"maxRevives\": 3"), configFile(dir));
        // Only maxRevives is written and the other keys take their defaults, so joining shows the
        // single revive.
        config(dir, "\"maxRevives\": 1");
        assertTrue(run("join Steve").contains("[to Steve] Hardcore revives remaining: 1"));
    }

    @Test
    void reviveCountsSurviveRestartInWorldFile() throws Exception {
        // Dying with revives left uses one, and stop saves 1; the next start reads it, leaving 2
        // of the default 3.
        run("join Steve", "hurt Steve 25", "stop");
        assertTrue(Files.readString(dir.resolve("world/hardcoretweaks_player_data.json")).contains(": 1"));
        String out = run("join Steve", "/hardcoredebug datastate");
        assertTrue(out.contains("[to Steve] Hardcore revives remaining: 2"), out);
        assertTrue(out.contains("Stored Players: 1"), out);
    }

    @Test
    void deathWithRevivesLeftRevivesOnSafeGroundAtDeathPosition() throws Exception {
        // The revive puts Steve on safe ground under his death spot, from y 70 down to 64, at 10.5
        // 5.5. He is back in survival with 10 health and 60 ticks of protection.
        String out = run("join Steve", "tp Steve 10 70 5", "gamemode creative Steve", "hurt Steve 25", "info Steve",
                "as Steve /hardcoredebug");
        assertTrue(out.contains("[to Steve] You have been revived! Revives used: 1, remaining: 2"), out);
        assertTrue(out.contains("Steve: survival, health 10.0, at 10.5 64.0 5.5 in minecraft:overworld, alive"), out);
        assertTrue(out.contains("Your Invulnerability: 60 ticks remaining"), out);
    }

    @Test
    void deathBelowTheWorldRevivesAtWorldSpawn() throws Exception {
        config(dir, "\"maxRevives\": -1");
        // A death below the world at y -70 revives at world spawn, 0.5 64 0.5.
        String out = run("join Steve", "tp Steve 30 -70 30", "hurt Steve 25", "info Steve");
        assertTrue(out.contains("Revives used: 1 (unlimited)"), out);
        assertTrue(out.contains("at 0.5 64.0 0.5 in minecraft:overworld"), out);
    }

    @Test
    void reviveAtSpawnUsesAnchorChargeThenBedThenWorldSpawn() throws Exception {
        config(dir, "\"reviveAtSpawnPoint\": true", "\"invulnerableTime\": 0", "\"maxRevives\": 5");
        // The charged anchor takes the first revive, placing Steve one block above it at 5.5 65
        // 5.5, and its charge is spent, as the empty-anchor warning shows. A bed then gives -2.5
        // 65 2.5, and once the bed is gone the revive lands at world spawn.
        String out = run("join Steve", "setblock 5 64 5 respawn_anchor 1", "spawnpoint Steve 5 64 5", "tp Steve 40 64 40",
                "hurt Steve 25", "info Steve", "use Steve 5 64 5",
                "hurt Steve 25", "info Steve",
                "setblock -3 64 2 bed", "spawnpoint Steve -3 64 2", "hurt Steve 25", "info Steve",
                "setblock -3 64 2 air", "hurt Steve 25", "info Steve");
        assertTrue(out.contains("health 10.0, at 5.5 65.0 5.5"), out);
        assertTrue(out.contains("[action bar Steve] This respawn anchor has no charges left!"), out);
        assertTrue(out.contains("health 10.0, at -2.5 65.0 2.5"), out);
        assertTrue(out.contains("health 10.0, at 0.5 64.0 0.5"), out);
    }

    @Test
    void revivesUsedUpLetDeathProceedThenSpectate() throws Exception {
        config(dir, "\"maxRevives\": 0");
        // With maxRevives 0, joining shows no status, the death is final, and the respawn makes
        // Steve a spectator at full health.
        String out = run("join Steve", "hurt Steve 25", "info Steve", "respawn Steve", "info Steve");
        assertFalse(out.contains("[to Steve] Hardcore revives"), out);
        assertTrue(out.contains("[to Steve] You have no revives left. Your hardcore death is final."), out);
        assertTrue(out.contains("Steve died"), out);
        assertTrue(out.contains("Steve: survival, health 0.0"), out);
        assertTrue(out.contains("Steve: spectator, health 20.0"), out);
    }

    @Test
    void respawnWithoutPendingReviveKeepsSurvivalWithoutCounting() throws Exception {
        config(dir, "\"maxRevives\": 1", "\"invulnerableTime\": 0");
        // The second hit is the final death. Rejoining clears the pending switch, so after the
        // reset the respawn revives Steve without counting it: 0 used, 1 remaining.
        String out = run("join Steve", "hurt Steve 25", "hurt Steve 25", "leave Steve", "join Steve",
                "/forcehardcore reset Steve", "respawn Steve", "info Steve", "/forcehardcore player Steve");
        assertTrue(out.contains("Steve: survival, health 10.0"), out);
        assertTrue(out.contains("[to Steve] You have been revived! Revives used: 0, remaining: 1"), out);
        assertTrue(out.contains("[feedback] Steve: 0 revives used"), out);
    }

    @Test
    void joinShowsUnlimitedStatus() throws Exception {
        config(dir, "\"maxRevives\": -1");
        assertTrue(run("join Steve").contains("[to Steve] Hardcore revives: unlimited (0 used)"));
    }

    @Test
    void debugCommandsReportAndRepairData() throws Exception {
        Files.createDirectories(dir.resolve("world"));
        Files.writeString(dir.resolve("world/hardcoretweaks_player_data.json"), "{\"5627dd98-e6be-3c21-b8a8-e92344183641\": -4}");
        // The stored -4 shows as Steve's count until his fixdata sets it to 0; a player-only
        // subcommand typed at the console errors.
        String out = run("join Steve", "/hardcoredebug", "as Steve /hardcoredebug", "/hardcoredebug fixdata",
                "as Steve /hardcoredebug fixdata", "as Steve /hardcoredebug datastate");
        // The name in brackets is the world folder's name.
        assertTrue(out.contains("Data Manager: initialized (world)"), out);
        assertTrue(out.contains("Your Revives: -4"), out);
        assertTrue(out.contains("[error] This command can only be used by players"), out);
        assertTrue(out.contains("[feedback] Fixed your data. Current revives: 0"), out);
        assertTrue(out.contains("Data File: world/hardcoretweaks_player_data.json"), out);
        assertTrue(out.contains("Has Data Entry: true"), out);
    }

    @Test
    void forceHardcoreCommands() throws Exception {
        Files.writeString(dir.resolve("server.properties"), "hardcore=false\n");
        // As Steve in the nether, /forcehardcore fails because that level has no primary level
        // data. From the console, the first call switches the world and the second finds it done.
        String out = run("join Steve", "tp Steve 0 70 0 the_nether", "as Steve /forcehardcore", "/forcehardcore",
                "/forcehardcore", "/forcehardcore player @a 2", "/forcehardcore player Steve", "/forcehardcore reset Steve",
                "/forcehardcore invulnerable Steve 40", "/forcehardcore invulnerable Steve 0", "/forcehardcore player Alex");
        assertTrue(out.contains("[error] This level has no primary level data to change"), out);
        assertTrue(out.contains("[feedback] The world is now in hardcore mode with HARD difficulty"), out);
        assertFalse(out.contains("Failed to set difficulty"), out);
        assertTrue(out.contains("[to Steve] This world has been switched to hardcore mode!"), out);
        assertTrue(out.contains("[feedback] This world is already in hardcore mode"), out);
        assertTrue(out.contains("[to Steve] Your revive count has been set to 2"), out);
        assertTrue(out.contains("[feedback] Steve: 2 revives used"), out);
        assertTrue(out.contains("[to Steve] Your revive count has been reset"), out);
        // Invulnerability is given in ticks: 40, then 0 to remove it; Alex never joined, so naming
        // him finds no player.
        assertTrue(out.contains("[feedback] Made 1 player(s) invulnerable for 40 ticks"), out);
        assertTrue(out.contains("[feedback] Removed invulnerability from 1 player(s)"), out);
        assertTrue(out.contains("[error] No player was found"), out);
    }

    @Test
    void invulnerabilityBlocksDamageUntilItRunsOut() throws Exception {
        // 2 ticks of protection block the first 5-point hit; after 2 ticks the next one takes
        // health from 20 to 15.
        String out = run("join Steve", "/forcehardcore invulnerable Steve 2", "hurt Steve 5", "info Steve",
                "tick 2", "hurt Steve 5", "info Steve");
        assertTrue(out.contains("Steve: survival, health 20.0"), out);
        assertTrue(out.contains("Steve: survival, health 15.0"), out);
    }

    @Test
    void spectatorIsRefusedOnlyInHardcoreWhileRevivesRemain() throws Exception {
        // In the default hardcore world, spectator is refused while revives remain. It is allowed
        // once both of maxRevives 2 are used, and in a non-hardcore world even with revives left;
        // config(dir) with no entries restores the defaults.
        assertTrue(run("join Steve", "gamemode spectator Steve", "info Steve").contains("Steve: survival"));
        config(dir, "\"maxRevives\": 2");
        assertTrue(run("join Steve", "/forcehardcore player Steve 2", "gamemode spectator Steve", "info Steve").contains("Steve: spectator"));
        Files.writeString(dir.resolve("server.properties"), "hardcore=false\n");
        config(dir);
        assertTrue(run("join Steve", "gamemode spectator Steve", "info Steve").contains("Steve: spectator"));
    }

    @Test
    void depletedAnchorWarnsOnlyWhenUncharged() throws Exception {
        // Using a charged anchor gives no warning; only the uncharged one does, so the message
        // appears exactly once.
        String out = run("join Steve", "setblock 3 64 3 respawn_anchor 1", "use Steve 3 64 3",
                "setblock 3 64 3 respawn_anchor", "use Steve 3 64 3");
        assertTrue(out.contains("[action bar Steve] This respawn anchor has no charges left!"), out);
        assertTrue(out.indexOf("[action bar") == out.lastIndexOf("[action bar"), out);
    }
}
