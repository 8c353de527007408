/*
 * Serves as the Fabric entry point for the mod. On initialize it loads the config, then registers
 * the event handlers and commands. It also ties PlayerDataManager to the server lifecycle: the
 * manager is initialized once the server has started, its data is saved while the server is
 * stopping, and it is reset after the server has stopped. The companion object holds a shared
 * logger and a debug helper that is gated by Config.
 */
package com.garlatix.hardcoretweaks

import com.garlatix.hardcoretweaks.command.HardcoreDebugCommand
import com.garlatix.hardcoretweaks.command.HardcoreForceCommand
import com.garlatix.hardcoretweaks.data.InvulnerabilityManager
import com.garlatix.hardcoretweaks.data.PlayerDataManager
import com.garlatix.hardcoretweaks.event.PlayerEventHandler
import com.mojang.logging.LogUtils
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import org.slf4j.Logger

@Suppress("unused")
class HardcoreTweaksFabric : ModInitializer {
    companion object {
        const val MODID: String = "hardcoretweaks"
        /**
         * Exposes LOGGER as a static field for Java callers.
         */
        @JvmField
        val LOGGER: Logger = LogUtils.getLogger()
        
        /**
         * Log a debug message only if debug logs are enabled in config.
         */
        inline fun debug(msg: () -> String) {
            // Because the function is inline and takes a lambda, the message is only built when
            // debug logs are enabled.
            if (Config.enableDebugLogs) {
                LOGGER.debug(msg())
            }
        }
    }

    /**
     * Config is loaded first, so the handlers registered after it see the file's values.
     */
    override fun onInitialize() {
        // Load config on startup
        Config.load()
        
        // Register event handlers
        PlayerEventHandler.register()
        InvulnerabilityManager.register()

        // Register server lifecycle events
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            LOGGER.info("Initializing player data manager...")
            // Runs in SERVER_STARTED so the server instance exists; the world name is read only
            // after initialize.
            PlayerDataManager.initialize(server)
            LOGGER.info("Player data manager initialized for: ${PlayerDataManager.getCurrentWorldName()}")
        }

        ServerLifecycleEvents.SERVER_STOPPING.register { _ ->
            LOGGER.info("Saving player data on shutdown...")
            // Saving happens while the server is still stopping, before the SERVER_STOPPED handler
            // resets the manager.
            PlayerDataManager.saveData()
        }

        ServerLifecycleEvents.SERVER_STOPPED.register { _ ->
            PlayerDataManager.reset()
            LOGGER.info("Player data manager reset")
        }

        // Register commands
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            HardcoreDebugCommand.register(dispatcher)
            HardcoreForceCommand.register(dispatcher)
        }

        LOGGER.info("Hardcore Tweaks (Fabric) loaded!")
    }
}
