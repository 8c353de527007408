/*
 * Drives the client side of the mod through console lines: the config key opens the settings
 * screen, clicks and scrolls change its rows, and Save or Cancel closes it. Checks cover the drawn
 * text and widgets and the written hardcoretweaks.json. Each test gets its own temporary folder,
 * so config written before or between runs sets the starting values.
 */
package com.garlatix.hardcoretweaks;

import static com.garlatix.hardcoretweaks.ConsoleRun.config;
import static com.garlatix.hardcoretweaks.ConsoleRun.configFile;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Fabric part's client jobs (C1 to C3 of shared/jobs.md), on the stand-in client. Surefire gives
 * this class a JVM of its own, since Mixin boots once per JVM for one side.
 */
class FabricClientTest {
    /** Where clicks land on the 427x240 settings screen: rows from y 54, 26 high; arrows at x 293 and 353. */
    private static final String LOCK_ROW = "click 200 60";
    /**
     * Inside the save button, which is drawn at 217 208 and is 90 wide.
     */
    private static final String SAVE = "click 250 215";
    private static final String CANCEL = "click 150 215";

    @TempDir
    Path dir;

    private String run(String... lines) throws Exception {
        return ConsoleRun.run(dir, true, lines);
    }

    @Test
    void configKeyOpensSettingsOnlyWhenEnabled() throws Exception {
        assertTrue(run("key key.hardcoretweaks.config", "screen", "tick", "screen").contains("screen ConfigScreen 427x240"));
        // With the settings GUI turned off in the config, the same key opens nothing.
        config(dir, "\"enableConfigGui\": false");
        String out = run("key key.hardcoretweaks.config", "tick", "screen");
        assertTrue(out.contains("no screen"), out);
    }

    @Test
    void settingsScreenDrawsTogglesAndSavesThem() throws Exception {
        // Row 1 spans y 54 to 80 and row 2 spans y 80 to 106, so clicks at y 60 and 90 turn the
        // lock on and revive messages off; Save writes both and closes the screen.
        String out = run("key key.hardcoretweaks.config", "tick", LOCK_ROW, "click 200 90", "screen", SAVE, "screen");
        assertTrue(out.contains("text 129 16 Hardcore Tweaks  —  Settings"), out);
        assertTrue(out.contains("text 59 58 Lock hardcore mode\ntext 355 58 ON"), out);
        assertTrue(out.contains("text 59 84 Show revive messages\ntext 349 84 OFF"), out);
        assertTrue(out.contains("widget \"Save *\" at 217 208 90x20 active"), out);
        assertTrue(out.contains("no screen"), out);
        String file = configFile(dir);
        assertTrue(file.contains("\"lockHardcoreMode\": true") && file.contains("\"showReviveMessages\": false"), file);
    }

    @Test
    void cancelClosesWithoutWritingAndDropsTheChanges() throws Exception {
        String out = run("key key.hardcoretweaks.config", "tick", LOCK_ROW, CANCEL, "key key.hardcoretweaks.config", "tick", "screen");
        // Cancel leaves the file at the default false, and the reopened screen shows OFF again.
        assertTrue(configFile(dir).contains("\"lockHardcoreMode\": false"));
        assertTrue(out.contains("text 59 58 Lock hardcore mode\ntext 349 58 OFF"), out);
    }

    @Test
    void steppersStayWithinTheirBounds() throws Exception {
        config(dir, "\"maxRevives\": 0", "\"reviveHealth\": 19");
        // y 170 first hits the max-revives row: three left-arrow clicks take 0 to -1 and stop
        // there. scroll -2 moves the list up one 26-pixel row, so the same y then hits
        // reviveHealth: 19 rises to 20 and stops.
        String out = run("key key.hardcoretweaks.config", "tick",
                "click 293 170", "click 293 170", "click 293 170",
                "scroll -2", "click 353 170", "click 353 170", "click 353 170", "screen", SAVE);
        assertTrue(out.contains("text 305 142 -1"), out);
        assertTrue(out.contains("text 305 168 20"), out);
        String file = configFile(dir);
        assertTrue(file.contains("\"maxRevives\": -1") && file.contains("\"reviveHealth\": 20"), file);
    }

    @Test
    void clickBesideTheArrowsChangesNothingAndScrollReachesTheLastRow() throws Exception {
        // x 200 on a number row misses both arrows and leaves maxRevives at 3; scrolling far past
        // the end stops at the last row, which the click at y 190 turns on.
        String out = run("key key.hardcoretweaks.config", "tick", "click 200 170", "scroll -20", "screen",
                "click 200 190", "screen", SAVE);
        assertTrue(out.contains("Debug logs"), out);
        assertTrue(configFile(dir).contains("\"maxRevives\": 3"));
        assertTrue(configFile(dir).contains("\"enableDebugLogs\": true"), configFile(dir));
    }

    @Test
    void hardcoreLockHoldsTheWorldCreationScreen() throws Exception {
        // The game-mode button spans x 108 to 318 and y 100 to 120. Once the lock is saved, the
        // next click shows HARDCORE and leaves the button inactive.
        String out = run("open create_world", "click 213 105", "click 213 105", "screen", "key key.hardcoretweaks.config",
                "tick", LOCK_ROW, SAVE, "screen", "click 213 105", "tick", "screen");
        assertTrue(out.contains("widget \"Game Mode\" = CREATIVE at 108 100 210x20 active"), out);
        assertTrue(out.substring(out.lastIndexOf("widget")).startsWith("widget \"Game Mode\" = HARDCORE at 108 100 210x20 inactive"), out);

        // The lock saved in the file holds in a new run too.
        String locked = run("open create_world", "click 213 105", "tick", "screen");
        assertTrue(locked.contains("widget \"Game Mode\" = HARDCORE at 108 100 210x20 inactive"), locked);
    }
}
