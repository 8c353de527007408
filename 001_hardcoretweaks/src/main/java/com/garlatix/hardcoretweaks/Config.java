/*
 * Declares the mod's configuration values on one ModConfigSpec builder and builds the finished
 * spec from them. The values fall into two sections: a main one for the revive limit, the hardcore
 * lock, messages, revive health, revive position and invulnerability after a revive, and a debug
 * one. Other classes read each value through its get() call once the spec has been registered and
 * loaded.
 */
package com.garlatix.hardcoretweaks;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue MAX_REVIVES;
    public static final ModConfigSpec.BooleanValue LOCK_HARDCORE_MODE;
    public static final ModConfigSpec.BooleanValue SHOW_REVIVE_MESSAGES;

    public static final ModConfigSpec.IntValue REVIVE_HEALTH;
    public static final ModConfigSpec.BooleanValue REVIVE_AT_SPAWN_POINT;
    public static final ModConfigSpec.IntValue INVULNERABLE_TIME;

    static {
        // Each push opens a named section in the config file, and every define up to the matching
        // pop lands inside it, so push and pop must stay paired.
        BUILDER.push("Hardcore Tweaks Configuration");

        // Range is -1 to 100 with a default of 3; the meaning given in the comment text is applied
        // by whatever code reads the value, not by the spec.
        MAX_REVIVES = BUILDER
                .comment("Maximum number of revives allowed in hardcore mode (0 = no revives, -1 = unlimited)")
                .defineInRange("maxRevives", 3, -1, 100);

        LOCK_HARDCORE_MODE = BUILDER
                .comment("Lock hardcore mode - prevents changing from hardcore mode")
                .define("lockHardcoreMode", true);

        SHOW_REVIVE_MESSAGES = BUILDER
                .comment("Show messages when player revives")
                .define("showReviveMessages", true);

        REVIVE_HEALTH = BUILDER
                .comment("Health restored on revive (in half-hearts)")
                .defineInRange("reviveHealth", 10, 1, 20);

        REVIVE_AT_SPAWN_POINT = BUILDER
                .comment("Revive at spawn point instead of death location")
                .define("reviveAtSpawnPoint", false);

        // The default of 60 ticks is 3 seconds, and the cap of 600 ticks is 30 seconds.
        INVULNERABLE_TIME = BUILDER
                .comment("Invulnerable time after revive (in ticks, 20 ticks = 1 second)")
                .defineInRange("invulnerableTime", 60, 0, 600);

        BUILDER.pop();

        BUILDER.push("Debug Options");
        ENABLE_DEBUG_LOGS = BUILDER
                .comment("Enable debug logs (warning: may affect performance if enabled)")
                .define("enableDebugLogs", false);
        BUILDER.pop();
    }

    /**
     * Static initializers run in textual order, so this build happens after the static block has
     * defined every value, including ENABLE_DEBUG_LOGS, which is assigned above its own
     * declaration.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
    public static final ModConfigSpec.BooleanValue ENABLE_DEBUG_LOGS;
}
