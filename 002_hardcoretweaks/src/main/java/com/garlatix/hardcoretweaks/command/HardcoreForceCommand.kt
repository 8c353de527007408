/*
 * Registers the operator-only /forcehardcore command, which either turns the current world into a
 * hardcore world on HARD difficulty or changes per-player state for a selection of players. The
 * player branches read Brigadier arguments and pass the selection to private helpers. These
 * helpers change revives through PlayerDataManager or PlayerEventHandler and change
 * invulnerability through InvulnerabilityManager. Each helper that changes state messages every
 * affected player and sends an operator summary, and every helper returns the number of players
 * handled as the command result. Forcing hardcore writes the flag through mixin accessors on the
 * level settings.
 */
package com.garlatix.hardcoretweaks.command

import com.garlatix.hardcoretweaks.HardcoreTweaksFabric
import com.garlatix.hardcoretweaks.data.InvulnerabilityManager
import com.garlatix.hardcoretweaks.data.PlayerDataManager
import com.garlatix.hardcoretweaks.event.PlayerEventHandler
import com.garlatix.hardcoretweaks.mixin.LevelSettingsAccessor
import com.garlatix.hardcoretweaks.mixin.PrimaryLevelDataAccessor
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.IntegerArgumentType
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.EntityArgument
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.Difficulty
import net.minecraft.world.level.storage.PrimaryLevelData

object HardcoreForceCommand {

    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        dispatcher.register(
            Commands.literal("forcehardcore")
                .requires { it.hasPermission(2) }
                .then(
                    Commands.literal("player")
                        .then(
                            Commands.argument("targets", EntityArgument.players())
                                .then(
                                    Commands.argument("revives", IntegerArgumentType.integer(0))
                                        .executes { context ->
                                            val players = EntityArgument.getPlayers(context, "targets")
                                            val revives = IntegerArgumentType.getInteger(context, "revives")
                                            setPlayerRevives(context.source, players, revives)
                                        }
                                )
                                .executes { context ->
                                    val players = EntityArgument.getPlayers(context, "targets")
                                    showPlayerRevives(context.source, players)
                                }
                        )
                )
                .then(
                    Commands.literal("reset")
                        .then(
                            Commands.argument("targets", EntityArgument.players())
                                .executes { context ->
                                    val players = EntityArgument.getPlayers(context, "targets")
                                    resetPlayerRevives(context.source, players)
                                }
                        )
                )
                .then(
                    Commands.literal("invulnerable")
                        .then(
                            Commands.argument("targets", EntityArgument.players())
                                .then(
                                    Commands.argument("ticks", IntegerArgumentType.integer(0))
                                        .executes { context ->
                                            val players = EntityArgument.getPlayers(context, "targets")
                                            val ticks = IntegerArgumentType.getInteger(context, "ticks")
                                            setPlayerInvulnerability(context.source, players, ticks)
                                        }
                                )
                        )
                )
                .executes { context ->
                    forceHardcore(context.source, context.source.level)
                }
        )
    }

    private fun forceHardcore(source: CommandSourceStack, level: ServerLevel): Int {
        // Only PrimaryLevelData is handled here; any other level data type ends with the
        // no_level_data failure and result 0.
        val levelData = level.levelData as? PrimaryLevelData
        if (levelData == null) {
            source.sendFailure(Component.translatable("command.hardcoretweaks.forcehardcore.no_level_data"))
            return 0
        }

        // A world that is already hardcore gets a success-styled message but result 0, since
        // nothing was changed.
        if (levelData.isHardcore) {
            source.sendSuccess({
                Component.translatable("command.hardcoretweaks.forcehardcore.already_hardcore")
            }, true)
            return 0
        }

        try {
            // The hardcore flag lives in the level data's settings and has no setter, so it is
            // written through the accessor mixins, which survive the runtime remapping of names
            val settings = (levelData as PrimaryLevelDataAccessor).settings as Any as LevelSettingsAccessor
            settings.setHardcore(true)

            // Difficulty has its own try, so a failure there is only logged as a warning and the
            // hardcore change still reports success.
            try {
                settings.setDifficulty(Difficulty.HARD)
            } catch (e: Exception) {
                HardcoreTweaksFabric.LOGGER.warn("Failed to set difficulty: ${e.message}")
            }

            source.sendSuccess({
                Component.translatable("command.hardcoretweaks.forcehardcore.success")
            }, true)

            // Every online player is told about the change, not only the sender.
            level.server.playerList.players.forEach {
                it.sendSystemMessage(Component.translatable("command.hardcoretweaks.forcehardcore.broadcast"), false)
            }

            return 1
        } catch (e: Exception) {
            source.sendFailure(Component.translatable("command.hardcoretweaks.forcehardcore.failed", e.message ?: "unknown"))
            HardcoreTweaksFabric.LOGGER.error("Failed to force hardcore: ${e.message}")
            return 0
        }
    }

    private fun setPlayerRevives(source: CommandSourceStack, players: Collection<ServerPlayer>, revives: Int): Int {
        if (!PlayerDataManager.isInitialized()) {
            source.sendFailure(Component.translatable("command.hardcoretweaks.forcehardcore.data_manager_not_initialized"))
            return 0
        }

        // success counts handled players and becomes the command result, so selecting three
        // players returns 3.
        var success = 0
        players.forEach { player ->
            PlayerDataManager.setRevives(player.uuid, revives)
            // The value is read back after storing, and each player is shown that stored count
            // rather than the number that was requested.
            val actual = PlayerDataManager.getRevives(player.uuid)
            player.sendSystemMessage(Component.translatable("command.hardcoretweaks.forcehardcore.player_revives_set", actual), false)
            success++
        }

        if (success > 0) {
            // The operator summary echoes the requested count, not the read-back value.
            source.sendSuccess({ Component.translatable("command.hardcoretweaks.forcehardcore.set_revives_success", success, revives) }, true)
        }
        return success
    }

    private fun showPlayerRevives(source: CommandSourceStack, players: Collection<ServerPlayer>): Int {
        if (!PlayerDataManager.isInitialized()) {
            source.sendFailure(Component.translatable("command.hardcoretweaks.forcehardcore.data_manager_not_initialized"))
            return 0
        }

        // The header and the per-player lines go only to the sender, with false keeping them out
        // of operator broadcasts.
        source.sendSuccess({ Component.translatable("command.hardcoretweaks.forcehardcore.player_revives_header") }, false)
        players.forEach { player ->
            val revives = PlayerDataManager.getRevives(player.uuid)
            source.sendSuccess({ Component.translatable("command.hardcoretweaks.forcehardcore.player_revives_info", player.scoreboardName, revives) }, false)
        }
        // The result is the number of players listed.
        return players.size
    }

    private fun resetPlayerRevives(source: CommandSourceStack, players: Collection<ServerPlayer>): Int {
        var success = 0
        players.forEach { player ->
            PlayerEventHandler.resetPlayerRevives(player.uuid)
            player.sendSystemMessage(Component.translatable("command.hardcoretweaks.forcehardcore.player_revives_reset"), false)
            success++
        }
        if (success > 0) {
            source.sendSuccess({ Component.translatable("command.hardcoretweaks.forcehardcore.reset_revives_success", success) }, true)
        }
        return success
    }

    private fun setPlayerInvulnerability(source: CommandSourceStack, players: Collection<ServerPlayer>, ticks: Int): Int {
        var success = 0
        players.forEach { player ->
            if (ticks > 0) {
                InvulnerabilityManager.addInvulnerability(player, ticks)
                // The player's message converts ticks to whole seconds at 20 ticks per second with
                // integer division, so 50 ticks shows as 2 and 10 ticks as 0.
                player.sendSystemMessage(Component.translatable("command.hardcoretweaks.forcehardcore.player_invulnerable_set", ticks / 20), false)
            } else {
                InvulnerabilityManager.removeInvulnerability(player)
                player.sendSystemMessage(Component.translatable("command.hardcoretweaks.forcehardcore.player_invulnerable_removed"), false)
            }
            success++
        }

        if (success > 0) {
            // The operator summary uses the raw tick count, unlike the seconds shown to each
            // player, and the component is built once and returned by the supplier.
            val msg = if (ticks > 0) {
                Component.translatable("command.hardcoretweaks.forcehardcore.set_invulnerable_success", success, ticks)
            } else {
                Component.translatable("command.hardcoretweaks.forcehardcore.remove_invulnerable_success", success)
            }
            source.sendSuccess({ msg }, true)
        }
        return success
    }
}
