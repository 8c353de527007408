/*
 * Registers the /hardcoredebug command, which prints a diagnostic report built from Config values,
 * PlayerDataManager state and, for a player sender, that player's revive count and
 * invulnerability. Each report is built from translated lines that are turned into plain strings,
 * joined with newlines and sent as one literal component. The datastate subcommand reports whether
 * the player data store is initialized, how many players it holds and the sender's own entry. The
 * fixdata subcommand runs validatePlayerData for the sending player and reports the revives stored
 * afterwards.
 */
package com.garlatix.hardcoretweaks.command

import com.garlatix.hardcoretweaks.Config
import com.garlatix.hardcoretweaks.data.InvulnerabilityManager
import com.garlatix.hardcoretweaks.data.PlayerDataManager
import com.garlatix.hardcoretweaks.event.PlayerEventHandler
import com.mojang.brigadier.CommandDispatcher
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer

object HardcoreDebugCommand {

    /**
     * Every translation key used by this command starts with this prefix, so tr("header") looks up
     * command.hardcoretweaks.debug.header.
     */
    private const val KEY_PREFIX = "command.hardcoretweaks.debug."

    /**
     * Builds a translatable component from the short key and its formatting arguments; most
     * callers take .string from it so several lines can be joined into one literal message.
     */
    private fun tr(key: String, vararg args: Any): Component =
        Component.translatable(KEY_PREFIX + key, *args)

    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        dispatcher.register(
            Commands.literal("hardcoredebug")
                .requires { true }
                .executes { context ->
                    val source = context.source
                    val world = source.level
                    // This flag decides below whether per-player lines are added, and it is read
                    // from the level the command was run in.
                    val isHardcore = world.levelData.isHardcore
                    val dataReady = PlayerDataManager.isInitialized()
                    val worldId = PlayerDataManager.getCurrentWorldName()
                    val dataManagerStatus = if (dataReady) {
                        tr("data_manager_ok", worldId).string
                    } else {
                        tr("data_manager_not_initialized").string
                    }

                    val debugMsg = buildString {
                        append(tr("header").string).append('\n')
                        append(tr("world_hardcore", isHardcore).string).append('\n')
                        append(tr("config_lock", Config.lockHardcoreMode).string).append('\n')
                        append(dataManagerStatus).append('\n')
                        // A max revives value of -1 is shown as the infinity sign; any other
                        // value, such as 3, is printed as its number.
                        append(tr("max_revives", if (Config.maxRevives == -1) "∞" else Config.maxRevives.toString()).string).append('\n')
                        append(tr("revive_health", Config.reviveHealth).string).append('\n')
                        append(tr("revive_at_spawn", Config.reviveAtSpawnPoint).string).append('\n')
                        // The tick count is first formatted with its own ticks key, and that text
                        // then becomes the argument of the invuln_time line.
                        append(tr("invuln_time", tr("ticks", Config.invulnerableTime).string).string).append('\n')
                    }

                    val entity = source.entity
                    // Per-player lines need both a hardcore world and a player as sender; the
                    // console, a command block or any sender in a non-hardcore world gets only the
                    // shared report.
                    if (isHardcore && entity is ServerPlayer) {
                        val playerUuid = entity.uuid
                        // The builder is sized for the shared report plus 128 extra characters for
                        // the two lines appended after it.
                        val playerDebugMsg = buildString(debugMsg.length + 128) {
                            append(debugMsg)
                            append(tr("your_revives", PlayerEventHandler.getPlayerRevives(playerUuid)).string).append('\n')
                            // Remaining ticks are asked for only while the player is invulnerable;
                            // otherwise the invulnerable_no text fills the line.
                            val invuln = if (InvulnerabilityManager.isInvulnerable(entity)) {
                                tr("invulnerable_active", InvulnerabilityManager.getRemainingTicks(entity)).string
                            } else {
                                tr("invulnerable_no").string
                            }
                            append(tr("your_invulnerable", invuln).string).append('\n')
                        }
                        // The false flag sends the report only to the sender instead of echoing it
                        // to operators.
                        source.sendSuccess({ Component.literal(playerDebugMsg) }, false)
                    } else {
                        source.sendSuccess({ Component.literal(debugMsg) }, false)
                    }

                    1
                }
                .then(Commands.literal("datastate")
                    .executes { context ->
                        val source = context.source
                        // Without initialized data there is nothing to count, so the subcommand
                        // says so and returns 0 to Brigadier instead of 1.
                        if (!PlayerDataManager.isInitialized()) {
                            source.sendSuccess({ tr("datastate.data_manager_not_initialized") }, false)
                            return@executes 0
                        }

                        val playerCount = PlayerDataManager.getAllPlayerData().size
                        val currentWorld = PlayerDataManager.getCurrentWorldName()
                        val stateMsg = buildString {
                            append(tr("datastate.data_manager_initialized").string).append('\n')
                            append(tr("datastate.world", currentWorld).string).append('\n')
                            append(tr("datastate.stored_players", playerCount).string).append('\n')
                            // The data file line is formatted with the same world name as the
                            // world line.
                            append(tr("datastate.data_file", currentWorld).string).append('\n')
                        }
                        source.sendSuccess({ Component.literal(stateMsg) }, false)

                        val entity = source.entity
                        if (entity is ServerPlayer) {
                            val playerUuid = entity.uuid
                            // The stored revive count and whether the map holds an entry for this
                            // UUID are shown side by side, so a missing entry can be told apart
                            // from an existing one.
                            val revives = PlayerDataManager.getRevives(playerUuid)
                            val hasEntry = PlayerDataManager.getAllPlayerData().containsKey(playerUuid)
                            val playerMsg = buildString {
                                append(tr("datastate.your_data").string).append('\n')
                                append(tr("datastate.uuid", playerUuid.toString()).string).append('\n')
                                append(tr("datastate.has_entry", hasEntry.toString()).string).append('\n')
                                append(tr("datastate.revives", revives).string).append('\n')
                            }
                            source.sendSuccess({ Component.literal(playerMsg) }, false)
                        }

                        1
                    })
                .then(Commands.literal("fixdata")
                    .executes { context ->
                        val entity = context.source.entity
                        // A sender that is not a player gives null here and receives the
                        // player_only failure.
                        val player = entity as? ServerPlayer
                        if (player == null) {
                            context.source.sendFailure(tr("fixdata.player_only"))
                            return@executes 0
                        }

                        val uuid = player.uuid
                        // The revive count is read only after validatePlayerData runs, so the
                        // reply shows the value stored afterwards.
                        PlayerDataManager.validatePlayerData(uuid)
                        val revives = PlayerDataManager.getRevives(uuid)
                        // Passing true here also announces the result to other operators, unlike
                        // the other replies in this command.
                        context.source.sendSuccess({ tr("fixdata.fixed", revives) }, true)
                        1
                    })
        )
    }
}
