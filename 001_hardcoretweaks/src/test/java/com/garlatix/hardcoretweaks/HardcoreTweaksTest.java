/*
 * Runs the NeoForge mod end to end. Each test writes any config or server.properties it needs,
 * feeds console lines to a server run through ConsoleRun, and searches the printed output and the
 * files left behind. Runs within one test share a temporary folder, so config, server.properties
 * and the world's revive file carry from one run into the next. Lines starting with "/" are
 * console commands, "as Steve" runs one as that player, and the rest act on players and the clock
 * directly.
 */
package com.garlatix.hardcoretweaks;

import static com.garlatix.hardcoretweaks.ConsoleRun.config;
import static com.garlatix.hardcoretweaks.ConsoleRun.run;
import static com.garlatix.hardcoretweaks.ConsoleRun.serverProperties;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The NeoForge part's jobs (N1 to N13 of shared/jobs.md), typed at the stand-in console. */
class HardcoreTweaksTest {
    @TempDir
    Path dir;

    @Test
    void modLoadsWritesDefaultConfigAndReadsItBack() throws Exception {
        // No config file exists yet, so this first run writes the defaults that the next lines
        // read back; the second run sees the edited 7.
        String out = run(dir, "stop");
        assertTrue(out.contains("Hardcore Tweaks mod v1.0.0 loaded!"), out);
        assertTrue(out.contains("Configuration: maxRevives=3, reviveAtSpawnPoint=false"), out);
        String file = Files.readString(dir.resolve("config/hardcoretweaks-common.toml"));
        assertTrue(file.contains("maxRevives = 3") && file.contains("enableDebugLogs = false"), file);

        Files.writeString(dir.resolve("config/hardcoretweaks-common.toml"), file.replace("maxRevives = 3", "maxRevives = 7"));
        assertTrue(run(dir, "stop").contains("Configuration: maxRevives=7"));
    }

    @Test
    void configValueOutOfRangeFallsBackToDefault() throws Exception {
        // 500 is out of range and "lots" is a string where a number belongs; both fall back to
        // defaults, 3 revives and health 10.
        config(dir, "maxRevives = 500", "reviveHealth = \"lots\"");
        String out = run(dir, "join Steve", "hurt Steve 25", "info Steve");
        assertTrue(out.contains("Configuration: maxRevives=3"), out);
        assertTrue(out.contains("health 10.0"), out);
        // The bad value is also replaced in the file itself, not just ignored in memory.
        assertTrue(Files.readString(dir.resolve("config/hardcoretweaks-common.toml")).contains("maxRevives = 3"));
    }

    @Test
    void reviveCountsSurviveRestartInWorldFile() throws Exception {
        // 25 damage exceeds the 20 health, so the hit is a death that uses one revive; stop saves
        // the count of 1.
        run(dir, "join Steve", "hurt Steve 25", "stop");
        assertTrue(Files.readString(dir.resolve("world/hardcoretweaks_player_data.json")).contains(": 1"));
        // The second start reads that file: with the default 3, one used leaves 2 remaining.
        String out = run(dir, "join Steve", "/hardcoredebug datastate");
        assertTrue(out.contains("[to Steve] Hardcore revives remaining: 2"), out);
        assertTrue(out.contains("Stored Players: 1"), out);
    }

    @Test
    void deathWithRevivesLeftIsCancelledAndRevives() throws Exception {
        // Adventure mode is set first to show that a revive puts the player back in survival.
        String out = run(dir, "join Steve", "gamemode adventure Steve", "hurt Steve 25", "info Steve", "as Steve /hardcoredebug");
        assertTrue(out.contains("[to Steve] You have been revived! Revives used: 1, remaining: 2"), out);
        // A revive gives 10 health by default and, by the line after, 60 ticks of protection; the
        // cancelled death prints no death message.
        assertTrue(out.contains("Steve: survival, health 10.0"), out);
        assertTrue(out.contains("Your Invulnerability: 60 ticks remaining"), out);
        assertFalse(out.contains("Steve died"), out);
    }

    @Test
    void unlimitedRevivesShowNoRemainder() throws Exception {
        // -1 means no limit. invulnerableTime 0 skips the protection, so the debug line reads No.
        config(dir, "maxRevives = -1", "reviveHealth = 4", "invulnerableTime = 0");
        String out = run(dir, "join Steve", "hurt Steve 25", "info Steve", "as Steve /hardcoredebug");
        assertTrue(out.contains("[to Steve] Hardcore revives: unlimited (0 used)"), out);
        assertTrue(out.contains("Revives used: 1 (unlimited)"), out);
        assertTrue(out.contains("health 4.0"), out);
        assertTrue(out.contains("Your Invulnerability: No"), out);
    }

    @Test
    void revivesUsedUpLetDeathProceedThenSpectate() throws Exception {
        config(dir, "maxRevives = 1", "invulnerableTime = 0");
        // With one revive and no protection, the second hit lands at once and is a real death; the
        // dead player reports survival at health 0 until the respawn makes him a spectator at 20.
        String out = run(dir, "join Steve", "hurt Steve 25", "hurt Steve 25", "info Steve", "respawn Steve", "info Steve");
        assertTrue(out.contains("[to Steve] You have no revives left. Your hardcore death is final."), out);
        assertTrue(out.contains("Steve died"), out);
        assertTrue(out.contains("Steve: survival, health 0.0"), out);
        assertTrue(out.contains("Steve: spectator, health 20.0"), out);
    }

    @Test
    void respawnWithNoDeathSeenRevivesAndCounts() throws Exception {
        config(dir, "maxRevives = 1", "reviveAtSpawnPoint = true");
        // Setting 1 used spends the single revive, so the hit is a real death; resetting to 0
        // before respawn turns the respawn into a counted revive: used 1, remaining 0.
        String out = run(dir, "join Steve", "/forcehardcore player Steve 1", "hurt Steve 25",
                "/forcehardcore reset Steve", "respawn Steve", "tick", "info Steve", "/forcehardcore player Steve");
        assertTrue(out.contains("[to Steve] You have been revived! Revives used: 1, remaining: 0"), out);
        // With reviveAtSpawnPoint on, the revived player stands at 0.5 64.0 0.5 after the tick.
        assertTrue(out.contains("Steve: survival, health 10.0, at 0.5 64.0 0.5"), out);
        assertTrue(out.contains("[feedback] Steve: 1 revives used"), out);
    }

    @Test
    void spectatorIsRefusedWhileRevivesRemain() throws Exception {
        // While revives remain, a switch to spectator is undone and the player stays in survival;
        // with maxRevives 0 the same switch goes through.
        String out = run(dir, "join Steve", "gamemode spectator Steve", "info Steve");
        assertTrue(out.contains("Steve: survival"), out);
        config(dir, "maxRevives = 0");
        assertTrue(run(dir, "join Steve", "gamemode spectator Steve", "info Steve").contains("Steve: spectator"));
    }

    @Test
    void loginShowsNoStatusWhenRevivesAreOff() throws Exception {
        config(dir, "maxRevives = 0");
        // maxRevives 0 turns revives off, and joining then sends Steve no message at all.
        assertFalse(run(dir, "join Steve").contains("[to Steve]"));
    }

    @Test
    void logoutDropsPendingSpectatorDecision() throws Exception {
        config(dir, "maxRevives = 1", "invulnerableTime = 0");
        // The second hit is the final death. Leaving before the respawn drops the pending
        // spectator switch, so once the count is back at 0 the respawn revives him at health 10.
        String out = run(dir, "join Steve", "hurt Steve 25", "hurt Steve 25", "leave Steve", "join Steve",
                "/forcehardcore player Steve 0", "respawn Steve", "info Steve");
        assertTrue(out.contains("Steve: survival, health 10.0"), out);
    }

    @Test
    void hardcoreLockTurnsOffNaturalRegeneration() throws Exception {
        // With the default lock on, health stays at 15 for 80 ticks after a 5-point hit; with the
        // lock off, natural regeneration restores one point to 16.
        assertTrue(run(dir, "join Steve", "hurt Steve 5", "tick 80", "info Steve").contains("health 15.0"));
        config(dir, "lockHardcoreMode = false");
        assertTrue(run(dir, "join Steve", "hurt Steve 5", "tick 80", "info Steve").contains("health 16.0"));
    }

    @Test
    void hardcoreLockForcesNonHardcoreWorldAtStart() throws Exception {
        // With the lock on, a world started as non-hardcore is switched at start, so status
        // already reports Yes; with the lock off it stays No.
        serverProperties(dir, "hardcore=false\n");
        String out = run(dir, "/forcehardcore status");
        assertTrue(out.contains("Server world is not hardcore! Attempting to fix..."), out);
        assertTrue(out.contains("World is already in hardcore mode"), out);
        assertTrue(out.contains("[feedback] Hardcore: Yes"), out);
        config(dir, "lockHardcoreMode = false");
        assertTrue(run(dir, "/forcehardcore status").contains("[feedback] Hardcore: No"));
    }

    @Test
    void debugCommandsReportAndRepairData() throws Exception {
        Files.createDirectories(dir.resolve("world"));
        Files.writeString(dir.resolve("world/hardcoretweaks_player_data.json"), "{\"5627dd98-e6be-3c21-b8a8-e92344183641\": -4}");
        String out = run(dir, "join Steve", "/hardcoredebug", "/hardcoredebug datastate", "/hardcoredebug fixdata",
                "as Steve /hardcoredebug datastate", "as Steve /hardcoredebug fixdata");
        assertTrue(out.contains("Your Revives: 0"), out);
        assertTrue(out.contains("Data Valid: false"), out);
        assertTrue(out.contains("Data File: world/hardcoretweaks_player_data.json"), out);
        // A player-only subcommand from the console errors. Run as Steve, fixdata reports 0, and
        // his datastate then shows an entry.
        assertTrue(out.contains("[error] This command can only be used by players"), out);
        assertTrue(out.contains("[feedback] Fixed your data. Current revives: 0"), out);
        assertTrue(out.contains("Has Data Entry: true"), out);
    }

    @Test
    void forceHardcoreCommands() throws Exception {
        serverProperties(dir, "hardcore=false\n");
        config(dir, "lockHardcoreMode = false");
        // The world starts non-hardcore with the lock off, so the first /forcehardcore has
        // something to switch and the second finds it done.
        String out = run(dir, "join Steve", "/forcehardcore", "/forcehardcore", "/forcehardcore player @a 2",
                "/forcehardcore player Steve", "/forcehardcore reset Steve", "/forcehardcore status",
                "/forcehardcore invulnerable Steve 40", "/forcehardcore invulnerable Steve 0");
        assertTrue(out.contains("[feedback] The world is now in hardcore mode with HARD difficulty"), out);
        assertFalse(out.contains("Failed to set difficulty"), out);
        assertTrue(out.contains("[to Steve] This world has been switched to hardcore mode!"), out);
        assertTrue(out.contains("[feedback] This world is already in hardcore mode"), out);
        assertTrue(out.contains("[to Steve] Your revive count has been set to 2"), out);
        assertTrue(out.contains("[feedback] Steve: 2 revives used"), out);
        assertTrue(out.contains("[feedback] Reset revives for 1 player(s)"), out);
        assertTrue(out.contains("[feedback] Online players: 1"), out);
        // At 20 ticks a second, 40 ticks are shown to the player as 2 seconds; 0 removes the
        // protection.
        assertTrue(out.contains("[to Steve] You are invulnerable for 2 seconds"), out);
        assertTrue(out.contains("[feedback] Removed invulnerability from 1 player(s)"), out);
    }

    @Test
    void forceHardcoreRejectsBadTargetsAndCounts() throws Exception {
        // Alex never joined, -1 is below the count's minimum of 0, a missing argument leaves the
        // command incomplete, and an unknown subcommand is an incorrect argument.
        String out = run(dir, "join Steve", "/forcehardcore player Alex 1", "/forcehardcore player Steve -1",
                "/forcehardcore player", "/forcehardcore nonsense");
        assertTrue(out.contains("[error] No player was found"), out);
        assertTrue(out.contains("[error] Integer must not be less than 0, found -1"), out);
        assertTrue(out.contains("[error] Unknown or incomplete command"), out);
        assertTrue(out.contains("[error] Incorrect argument for command"), out);
    }

    @Test
    void invulnerabilityBlocksDamageUntilItRunsOut() throws Exception {
        // 2 ticks of protection block the first hit, so health stays 20; after 2 ticks the same
        // hit lands: 20 - 5 = 15.
        String out = run(dir, "join Steve", "/forcehardcore invulnerable Steve 2", "hurt Steve 5", "info Steve",
                "tick 2", "hurt Steve 5", "info Steve");
        assertTrue(out.contains("Steve: survival, health 20.0"), out);
        assertTrue(out.contains("Steve: survival, health 15.0"), out);
    }
}
