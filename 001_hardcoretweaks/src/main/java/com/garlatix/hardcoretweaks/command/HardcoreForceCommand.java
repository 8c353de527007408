/*
 * Registers the level-4 /forcehardcore command tree. The bare command turns the current world into
 * a hardcore world through reflection; the subcommands set, show or reset player revive counts,
 * print a world status summary, and grant or clear invulnerability. Each branch parses its
 * Brigadier arguments and hands off to one private static method, whose int return becomes the
 * command result. The set, reset and invulnerable loops catch errors per player, so one failure is
 * reported while the rest continue, and a summary reaches operators only when at least one player
 * succeeded.
 */
package com.garlatix.hardcoretweaks.command;

import com.garlatix.hardcoretweaks.Config;
import com.garlatix.hardcoretweaks.HardcoreTweaks;
import com.garlatix.hardcoretweaks.data.InvulnerabilityManager;
import com.garlatix.hardcoretweaks.data.PlayerDataManager;
import com.garlatix.hardcoretweaks.event.PlayerEventHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.lang.reflect.Field;
import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.PrimaryLevelData;

public class HardcoreForceCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Node order matters: revives hangs under targets, and targets also executes on its own,
        // so /forcehardcore player <targets> shows counts, while adding a number sets them. The
        // revives and ticks arguments are both parsed with a minimum of 0, so negative values are
        // rejected before they reach the handlers.
        dispatcher.register(Commands.literal("forcehardcore")
                .requires(source -> source.hasPermission(4)) // OP level 4

                // 基本命令：强制当前世界变为极限模式
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    ServerLevel level = source.getLevel();

                    return forceHardcoreWorld(source, level);
                })

                // 为特定玩家设置复活次数
                .then(Commands.literal("player")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("revives", IntegerArgumentType.integer(0))
                                        .executes(context -> {
                                            CommandSourceStack source = context.getSource();
                                            Collection<ServerPlayer> players = EntityArgument.getPlayers(context, "targets");
                                            int revives = IntegerArgumentType.getInteger(context, "revives");

                                            return setPlayerRevives(source, players, revives);
                                        })
                                )
                                // 显示玩家复活次数
                                .executes(context -> {
                                    CommandSourceStack source = context.getSource();
                                    Collection<ServerPlayer> players = EntityArgument.getPlayers(context, "targets");

                                    return showPlayerRevives(source, players);
                                })
                        )
                )

                // 重置玩家复活计数
                .then(Commands.literal("reset")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(context -> {
                                    CommandSourceStack source = context.getSource();
                                    Collection<ServerPlayer> players = EntityArgument.getPlayers(context, "targets");

                                    return resetPlayerRevives(source, players);
                                })
                        )
                )

                // 显示当前世界状态
                .then(Commands.literal("status")
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();
                            return showWorldStatus(source);
                        })
                )

                // 无敌时间管理
                .then(Commands.literal("invulnerable")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("ticks", IntegerArgumentType.integer(0))
                                        .executes(context -> {
                                            CommandSourceStack source = context.getSource();
                                            Collection<ServerPlayer> players = EntityArgument.getPlayers(context, "targets");
                                            int ticks = IntegerArgumentType.getInteger(context, "ticks");

                                            return setPlayerInvulnerability(source, players, ticks);
                                        })
                                )
                        )
                )
        );
    }

    /**
     * Returns 0 with no change when the world is already hardcore, but reports that through
     * sendSuccess with broadcast on. Only a PrimaryLevelData can be changed; any other level data
     * type gets the no_level_data failure.
     */
    private static int forceHardcoreWorld(CommandSourceStack source, ServerLevel level) {
        try {
            // 获取并修改世界数据
            LevelData levelData = level.getLevelData();

            if (levelData instanceof PrimaryLevelData primaryData) {
                // 检查是否已经是极限模式
                if (primaryData.isHardcore()) {
                    source.sendSuccess(() -> Component.translatable("command.hardcoretweaks.forcehardcore.already_hardcore"), true);
                    return 0;
                }

                // 使用反射强制设置为极限模式
                // Both flags live in the level data's settings, so they are set there.
                Field settingsField = PrimaryLevelData.class.getDeclaredField("settings");
                // The hardcore flag is a private field of the object held in PrimaryLevelData's
                // private settings field, so both are opened with setAccessible before writing. A
                // missing field or denied access throws into the outer catch, which reports failed
                // and returns 0.
                settingsField.setAccessible(true);
                Object settings = settingsField.get(primaryData);
                Field hardcoreField = settings.getClass().getDeclaredField("hardcore");
                hardcoreField.setAccessible(true);
                hardcoreField.setBoolean(settings, true);

                // 设置难度为困难
                try {
                    // The difficulty change has its own try, so a failure there only logs a
                    // warning; hardcore stays set and the command still reports success.
                    // Difficulty is looked up by class name and its public HARD constant, then
                    // written to the same settings object.
                    Field difficultyField = settings.getClass().getDeclaredField("difficulty");
                    difficultyField.setAccessible(true);

                    Class<?> difficultyClass = Class.forName("net.minecraft.world.Difficulty");
                    Object hardDifficulty = difficultyClass.getField("HARD").get(null);
                    difficultyField.set(settings, hardDifficulty);
                } catch (Exception e) {
                    HardcoreTweaks.LOGGER.warn("Failed to set difficulty: {}", e.getMessage());
                }

                source.sendSuccess(() -> Component.translatable("command.hardcoretweaks.forcehardcore.success"), true);
                HardcoreTweaks.LOGGER.info("World forced to hardcore mode via command by {}", source.getTextName());

                // 发送全局消息
                Component broadcastMessage = Component.translatable("command.hardcoretweaks.forcehardcore.broadcast");
                // Sends one shared Component to every online player on the server, not just to
                // those in this level.
                for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
                    player.displayClientMessage(broadcastMessage, false);
                }

                return 1;
            } else {
                source.sendFailure(Component.translatable("command.hardcoretweaks.forcehardcore.no_level_data"));
                return 0;
            }

        } catch (Exception e) {
            source.sendFailure(Component.translatable("command.hardcoretweaks.forcehardcore.failed", e.getMessage()));
            HardcoreTweaks.LOGGER.error("Failed to force hardcore mode: {}", e.getMessage());
            return 0;
        }
    }

    /**
     * Needs an initialized data manager. If it is not initialized, the method sends a failure and
     * returns 0 at once, even when some players were already set earlier in this loop.
     */
    private static int setPlayerRevives(CommandSourceStack source, Collection<ServerPlayer> players, int revives) {
        int successCount = 0;

        for (ServerPlayer player : players) {
            try {
                // 确保数据管理器已初始化
                if (PlayerDataManager.isInitialized()) {
                    // 直接使用setRevives方法
                    PlayerDataManager.setRevives(player.getUUID(), revives);

                    // 验证设置是否成功
                    int actualRevives = PlayerDataManager.getRevives(player.getUUID());

                    player.displayClientMessage(Component.translatable("command.hardcoretweaks.forcehardcore.player_revives_set", actualRevives), false);
                    successCount++;

                    HardcoreTweaks.LOGGER.info("Set revives for player {} to {} (requested: {})",
                            player.getScoreboardName(), actualRevives, revives);
                } else {
                    source.sendFailure(Component.translatable("command.hardcoretweaks.forcehardcore.data_manager_not_initialized"));
                    return 0;
                }
            } catch (Exception e) {
                source.sendFailure(Component.translatable("command.hardcoretweaks.forcehardcore.set_revives_failed",
                        player.getScoreboardName(), e.getMessage()));
                HardcoreTweaks.LOGGER.error("Failed to set revives for player {}: {}",
                        player.getScoreboardName(), e.getMessage(), e);
            }
        }

        // Example: with three targets where the second throws, the first and third are set, the
        // second gets its own failure message, the summary says 2, and the command result is 2.
        if (successCount > 0) {
            final int finalSuccessCount = successCount;
            source.sendSuccess(() -> Component.translatable("command.hardcoretweaks.forcehardcore.set_revives_success",
                    finalSuccessCount, revives), true);
        }

        // Returning the success count lets callers such as command blocks see how many players
        // were set.
        return successCount;
    }

    /**
     * Only reads: it sends a header and one line per target, and returns the number of targets
     * listed.
     */
    private static int showPlayerRevives(CommandSourceStack source, Collection<ServerPlayer> players) {
        if (!PlayerDataManager.isInitialized()) {
            source.sendFailure(Component.translatable("command.hardcoretweaks.forcehardcore.data_manager_not_initialized"));
            return 0;
        }

        Component header = Component.translatable("command.hardcoretweaks.forcehardcore.player_revives_header");
        source.sendSuccess(() -> header, false);

        for (ServerPlayer player : players) {
            int revives = PlayerDataManager.getRevives(player.getUUID());
            Component playerInfo = Component.translatable("command.hardcoretweaks.forcehardcore.player_revives_info",
                    player.getScoreboardName(), revives);
            source.sendSuccess(() -> playerInfo, false);
        }

        return players.size();
    }

    /**
     * Unlike setPlayerRevives, it does not check that the data manager is initialized. The reset
     * goes through PlayerEventHandler, and any exception from it is reported for that player while
     * the loop continues.
     */
    private static int resetPlayerRevives(CommandSourceStack source, Collection<ServerPlayer> players) {
        int successCount = 0;

        for (ServerPlayer player : players) {
            try {
                // 使用PlayerEventHandler的方法
                PlayerEventHandler.resetPlayerRevives(player.getUUID());

                player.displayClientMessage(Component.translatable("command.hardcoretweaks.forcehardcore.player_revives_reset"), false);
                successCount++;
            } catch (Exception e) {
                source.sendFailure(Component.translatable("command.hardcoretweaks.forcehardcore.reset_revives_failed",
                        player.getScoreboardName(), e.getMessage()));
            }
        }

        if (successCount > 0) {
            final int finalSuccessCount = successCount;
            source.sendSuccess(() -> Component.translatable("command.hardcoretweaks.forcehardcore.reset_revives_success", finalSuccessCount), true);
        }

        return successCount;
    }

    /**
     * Each Component is built before its sendSuccess because the supplier lambdas may only capture
     * effectively final locals.
     */
    private static int showWorldStatus(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        LevelData levelData = level.getLevelData();
        boolean isHardcore = levelData.isHardcore();
        boolean configLocked = Config.LOCK_HARDCORE_MODE.get();

        Component statusHeader = Component.translatable("command.hardcoretweaks.forcehardcore.status_header");
        source.sendSuccess(() -> statusHeader, false);

        Component hardcoreStatus = Component.translatable("command.hardcoretweaks.forcehardcore.status_hardcore",
                isHardcore ? Component.translatable("command.hardcoretweaks.forcehardcore.status_yes") :
                        Component.translatable("command.hardcoretweaks.forcehardcore.status_no"));
        source.sendSuccess(() -> hardcoreStatus, false);

        Component configStatus = Component.translatable("command.hardcoretweaks.forcehardcore.status_config",
                configLocked ? Component.translatable("command.hardcoretweaks.forcehardcore.status_enabled") :
                        Component.translatable("command.hardcoretweaks.forcehardcore.status_disabled"));
        source.sendSuccess(() -> configStatus, false);

        // Shows the dimension id of the source's level, such as minecraft:overworld, not the save
        // folder name.
        Component worldName = Component.translatable("command.hardcoretweaks.forcehardcore.status_world_name", level.dimension().location().toString());
        source.sendSuccess(() -> worldName, false);

        Component gameTime = Component.translatable("command.hardcoretweaks.forcehardcore.status_game_time", level.getGameTime());
        source.sendSuccess(() -> gameTime, false);

        // The online player count is added only for hardcore worlds.
        if (isHardcore) {
            int playerCount = level.getServer().getPlayerCount();
            Component onlinePlayers = Component.translatable("command.hardcoretweaks.forcehardcore.status_online_players", playerCount);
            source.sendSuccess(() -> onlinePlayers, false);
        }

        return 1;
    }

    /**
     * A tick count of 0 removes invulnerability, and any larger count is passed to
     * addInvulnerability. The player's message shows whole seconds by integer division: 100 ticks
     * gives 5, 30 gives 1 and 10 gives 0, while the operator summary shows the raw ticks.
     */
    private static int setPlayerInvulnerability(CommandSourceStack source, Collection<ServerPlayer> players, int ticks) {
        int successCount = 0;

        for (ServerPlayer player : players) {
            try {
                if (ticks > 0) {
                    InvulnerabilityManager.addInvulnerability(player, ticks);
                    player.displayClientMessage(Component.translatable("command.hardcoretweaks.forcehardcore.player_invulnerable_set", ticks / 20), false);
                } else {
                    InvulnerabilityManager.removeInvulnerability(player);
                    player.displayClientMessage(Component.translatable("command.hardcoretweaks.forcehardcore.player_invulnerable_removed"), false);
                }
                successCount++;
            } catch (Exception e) {
                source.sendFailure(Component.translatable("command.hardcoretweaks.forcehardcore.set_invulnerable_failed",
                        player.getScoreboardName(), e.getMessage()));
            }
        }

        // The summary picks its wording from ticks again, since the same value decided add or
        // remove for every player in the loop.
        if (successCount > 0) {
            if (ticks > 0) {
                final int finalSuccessCount = successCount;
                source.sendSuccess(() -> Component.translatable("command.hardcoretweaks.forcehardcore.set_invulnerable_success", finalSuccessCount, ticks), true);
            } else {
                final int finalSuccessCount = successCount;
                source.sendSuccess(() -> Component.translatable("command.hardcoretweaks.forcehardcore.remove_invulnerable_success", finalSuccessCount), true);
            }
        }

        return successCount;
    }
}
