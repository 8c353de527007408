/*
 * Registers the operator-only /hardcoredebug command, which reports this mod's state without
 * changing it, plus a fixdata subcommand that asks the player data store to validate the caller's
 * entry. Every branch reads live values from Config, PlayerDataManager, PlayerEventHandler and
 * InvulnerabilityManager at run time and sends them as multi-line chat messages. Lines about a
 * single player need a ServerPlayer source, and fixdata refuses any other source.
 */
package com.garlatix.hardcoretweaks.command;

import com.garlatix.hardcoretweaks.Config;
import com.garlatix.hardcoretweaks.data.InvulnerabilityManager;
import com.garlatix.hardcoretweaks.data.PlayerDataManager;
import com.garlatix.hardcoretweaks.event.PlayerEventHandler;
import com.mojang.brigadier.CommandDispatcher;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class HardcoreDebugCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 limits every branch to operators; each branch returns 1 on success,
        // and fixdata returns 0 when it is not run by a player.
        dispatcher.register(Commands.literal("hardcoredebug")
                .requires(source -> source.hasPermission(2))

                // 基本调试信息
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    // Checks the hardcore flag of the level the command was sent from, which
                    // decides whether revive and invulnerability details are looked up.
                    boolean isHardcore = source.getLevel().getLevelData().isHardcore();
                    boolean configLocked = Config.LOCK_HARDCORE_MODE.get();
                    int maxRevives = Config.MAX_REVIVES.get();
                    boolean dataManagerInitialized = PlayerDataManager.isInitialized();
                    String currentWorldName = PlayerDataManager.getCurrentWorldName();

                    // Stays 0 for the console or a non-hardcore world, where the message prints
                    // N/A instead. It is copied into a final local below because the message
                    // lambda can only capture effectively final variables.
                    int playerRevives = 0;
                    if (isHardcore && source.getEntity() instanceof ServerPlayer player) {
                        playerRevives = PlayerEventHandler.getPlayerRevives(player.getUUID());
                    }
                    final int finalPlayerRevives = playerRevives;

                    // Passing false keeps the report with the caller instead of echoing it to
                    // other operators. The invulnerability line repeats the hardcore-and-player
                    // test because the pattern variable from the earlier if is out of scope here;
                    // it shows the remaining ticks, or No.
                    source.sendSuccess(() -> Component.literal(
                                    "=== Hardcore Tweaks Debug ===\n" +
                                            "World Hardcore: " + isHardcore + "\n" +
                                            "Config Locked: " + configLocked + "\n" +
                                            "Data Manager Initialized: " + dataManagerInitialized + "\n" +
                                            "Current World: " + currentWorldName + "\n" +
                                            "Max Revives: " + maxRevives + "\n" +
                                            "Your Revives: " + (isHardcore ? finalPlayerRevives : "N/A (Not Hardcore)") + "\n" +
                                            "Revive Health: " + Config.REVIVE_HEALTH.get() + "\n" +
                                            "Revive at Spawn: " + Config.REVIVE_AT_SPAWN_POINT.get() + "\n" +
                                            "Invulnerable Time: " + Config.INVULNERABLE_TIME.get() + " ticks" +
                                            (isHardcore && source.getEntity() instanceof ServerPlayer ?
                                                    "\nYour Invulnerability: " + (InvulnerabilityManager.isInvulnerable(
                                                            (ServerPlayer)source.getEntity()
                                                    ) ? InvulnerabilityManager.getRemainingTicks(
                                                            (ServerPlayer)source.getEntity()
                                                    ) + " ticks remaining" : "No") : "")
                            ), false
                    );
                    return 1;
                })

                // 数据文件调试信息
                .then(Commands.literal("datastate")
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();

                            boolean dataManagerInitialized = PlayerDataManager.isInitialized();
                            String currentWorld = PlayerDataManager.getCurrentWorldName();
                            // Counts the entries in the map returned by getAllPlayerData.
                            int playerCount = PlayerDataManager.getAllPlayerData().size();

                            // The data file line is only a path built from the world name and a
                            // fixed file name, not a check that the file exists; it shows N/A
                            // while the store is uninitialized.
                            source.sendSuccess(() -> Component.literal(
                                            "=== Data Manager State ===\n" +
                                                    "Initialized: " + dataManagerInitialized + "\n" +
                                                    "Current World: " + currentWorld + "\n" +
                                                    "Stored Players: " + playerCount + "\n" +
                                                    "Data File: " + (PlayerDataManager.isInitialized() ?
                                                    PlayerDataManager.getCurrentWorldName() + "/hardcoretweaks_player_data.json" :
                                                    "N/A")
                                    ), false
                            );

                            // 如果是玩家命令，显示更多详细信息
                            if (source.getEntity() instanceof ServerPlayer player) {
                                UUID playerId = player.getUUID();
                                // The entry check and the revive count are read separately. Data
                                // Valid only tests revives >= 0, so a count of -1 would report
                                // false.
                                int revives = PlayerDataManager.getRevives(playerId);
                                boolean hasData = PlayerDataManager.getAllPlayerData().containsKey(playerId);

                                source.sendSuccess(() -> Component.literal(
                                                "=== Your Data ===\n" +
                                                        "Player UUID: " + playerId + "\n" +
                                                        "Has Data Entry: " + hasData + "\n" +
                                                        "Revives: " + revives + "\n" +
                                                        "Data Valid: " + (revives >= 0)
                                        ), false
                                );
                            }

                            return 1;
                        })
                )

                // 修复数据命令（如果数据损坏）
                .then(Commands.literal("fixdata")
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();

                            if (source.getEntity() instanceof ServerPlayer player) {
                                UUID playerId = player.getUUID();

                                // 手动验证和修复玩家数据
                                PlayerDataManager.validatePlayerData(playerId);

                                // Read after validatePlayerData, so the reported count is the one
                                // left once validation has run. Passing true broadcasts the result
                                // to other operators, unlike the read-only reports.
                                int fixedRevives = PlayerDataManager.getRevives(playerId);
                                source.sendSuccess(() -> Component.literal("Fixed your data. Current revives: " + fixedRevives), true);

                                return 1;
                            } else {
                                // Sources without a player, such as the console, have no UUID to
                                // fix, so they get a failure and result 0.
                                source.sendFailure(Component.literal("This command can only be used by players"));
                                return 0;
                            }
                        })
                )
        );
    }
}
