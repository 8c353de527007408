/*
 * Mod entry point that wires everything up in its constructor. It registers the common config,
 * adds config load and reload logging on the mod bus, and puts the gameplay handlers, server
 * lifecycle listeners and command registration on the game event bus. Over a server's life, the
 * player data store is initialized when the server is about to start, saved while it stops and
 * reset once it has stopped; the save has to come before the reset. Each lifecycle step catches
 * and logs its own exceptions instead of letting them propagate.
 */
package com.garlatix.hardcoretweaks;

import com.garlatix.hardcoretweaks.command.HardcoreDebugCommand;
import com.garlatix.hardcoretweaks.command.HardcoreForceCommand;
import com.garlatix.hardcoretweaks.data.InvulnerabilityManager;
import com.garlatix.hardcoretweaks.data.PlayerDataManager;
import com.garlatix.hardcoretweaks.event.PlayerEventHandler;
import com.garlatix.hardcoretweaks.world.WorldCreationInterceptor;
import com.garlatix.hardcoretweaks.world.WorldOptionsModifier;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

@Mod(HardcoreTweaks.MODID)
public class HardcoreTweaks {
    public static final String MODID = "hardcoretweaks";
    public static final Logger LOGGER = LogUtils.getLogger();

    public HardcoreTweaks(ModContainer modContainer, IEventBus modEventBus) {
        // Registered as a COMMON config; the loading listener below is the first place this class
        // reads its values.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        modEventBus.addListener(this::onConfigLoaded);
        modEventBus.addListener(this::onConfigReloaded);

        // Register event handlers immediately
        registerEventHandlers();

        // Register server-side events
        registerServerEvents();

        // Register command event
        NeoForge.EVENT_BUS.addListener(this::registerCommands);

        LOGGER.info("Hardcore Tweaks mod v{} loaded!", modContainer.getModInfo().getVersion());
    }

    /**
     * Registers handler instances, so the bus subscribes their instance methods. If one
     * constructor or registration throws, the handlers after it are skipped, but the error is
     * logged instead of stopping mod loading.
     */
    private void registerEventHandlers() {
        try {
            NeoForge.EVENT_BUS.register(new PlayerEventHandler());
            NeoForge.EVENT_BUS.register(new InvulnerabilityManager());
            NeoForge.EVENT_BUS.register(new WorldCreationInterceptor());
            NeoForge.EVENT_BUS.register(new WorldOptionsModifier());

            LOGGER.debug("Event handlers registered successfully");
        } catch (Exception e) {
            LOGGER.error("Failed to register event handlers", e);
        }
    }

    private void registerServerEvents() {
        // Server starting event
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);

        // Server stopping event
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);

        // Server stopped event
        NeoForge.EVENT_BUS.addListener(this::onServerStopped);
    }

    /**
     * The isInitialized check covers an initialize() call that returns without making the store
     * ready; that case is only warned about and is not retried.
     */
    private void onServerStarting(ServerAboutToStartEvent event) {
        try {
            LOGGER.info("Initializing player data manager...");
            PlayerDataManager.initialize();

            if (PlayerDataManager.isInitialized()) {
                LOGGER.info("Player data manager initialized successfully for world: {}",
                        PlayerDataManager.getCurrentWorldName());
            } else {
                LOGGER.warn("Player data manager initialization may have issues");
            }
        } catch (Exception e) {
            LOGGER.error("Failed to initialize player data manager", e);
        }
    }

    /**
     * Saves during stopping, ahead of the reset in onServerStopped, so the data is written before
     * the manager is reset.
     */
    private void onServerStopping(ServerStoppingEvent event) {
        try {
            LOGGER.info("Saving player data on server shutdown for world: {}...",
                    PlayerDataManager.getCurrentWorldName());
            PlayerDataManager.saveData();
            LOGGER.info("Player data saved successfully");
        } catch (Exception e) {
            LOGGER.error("Failed to save player data on server shutdown", e);
        }
    }

    /**
     * Runs only after the save in onServerStopping, so the next ServerAboutToStartEvent starts the
     * store over through initialize().
     */
    private void onServerStopped(ServerStoppedEvent event) {
        try {
            LOGGER.info("Resetting player data manager after server stopped...");
            PlayerDataManager.reset();
            LOGGER.info("Player data manager reset completed");
        } catch (Exception e) {
            LOGGER.error("Failed to reset player data manager", e);
        }
    }

    /**
     * Both config listeners check the mod id so that only this mod's config events are logged; the
     * loading one also echoes two values as a quick check of what was read.
     */
    private void onConfigLoaded(ModConfigEvent.Loading event) {
        if (event.getConfig().getModId().equals(MODID)) {
            LOGGER.info("Hardcore Tweaks configuration loaded!");
            LOGGER.info("Configuration: maxRevives={}, reviveAtSpawnPoint={}",
                    Config.MAX_REVIVES.get(), Config.REVIVE_AT_SPAWN_POINT.get());
        }
    }

    private void onConfigReloaded(ModConfigEvent.Reloading event) {
        if (event.getConfig().getModId().equals(MODID)) {
            LOGGER.info("Hardcore Tweaks configuration reloaded!");
        }
    }

    /**
     * Both command trees are added to the dispatcher each time RegisterCommandsEvent fires.
     */
    private void registerCommands(RegisterCommandsEvent event) {
        HardcoreDebugCommand.register(event.getDispatcher());
        HardcoreForceCommand.register(event.getDispatcher());
    }
}
