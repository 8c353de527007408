/*
 * Keeps each player's revive count for the loaded world in a static map and mirrors it to a
 * pretty-printed JSON file in the world's root folder, keyed by UUID strings. initialize must run
 * once a server is up: it clears earlier state, finds the world folder through the lifecycle hooks
 * and loads any stored counts. Each setRevives rewrites the whole file, and the increment, reset
 * and repair calls all go through it. Before initialize and after reset, saveData writes nothing.
 */
package com.garlatix.hardcoretweaks.data;

import com.garlatix.hardcoretweaks.HardcoreTweaks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Revive counts per player for the world the server runs, kept in the world folder's
 * hardcoretweaks_player_data.json. Every change is written at once; saveData writes again at
 * shutdown.
 */
public class PlayerDataManager {
    private static final String DATA_FILE = "hardcoretweaks_player_data.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Map<UUID, Integer> playerRevives = new HashMap<>();
    /** Null while no world is loaded. */
    private static Path dataFile;
    private static String currentWorldName = "N/A";

    /**
     * Loads the counts of the current server's world. Without a running server the manager stays
     * uninitialized.
     */
    public static void initialize() {
        // Clearing first keeps an earlier world's counts out of this one; with no running server
        // the manager is left in that reset state.
        reset();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            HardcoreTweaks.LOGGER.warn("No running server, player data cannot be loaded");
            return;
        }
        // Normalizing before getFileName makes a root path ending in "." give the folder's own
        // name, e.g. run/world/. gives world.
        Path worldDir = server.getWorldPath(LevelResource.ROOT).normalize();
        currentWorldName = worldDir.getFileName().toString();
        dataFile = worldDir.resolve(DATA_FILE);
        // A missing file is not an error: dataFile is already set, so the first setRevives creates
        // it.
        if (!Files.exists(dataFile)) return;
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            Map<String, Integer> stored = GSON.fromJson(reader, new TypeToken<Map<String, Integer>>() {}.getType());
            if (stored != null) {
                // Gson gives null for an empty file. A key that is not a UUID makes
                // UUID.fromString throw, which stops the loop and keeps the entries put before it.
                stored.forEach((id, revives) -> playerRevives.put(UUID.fromString(id), revives));
            }
        } catch (Exception e) {
            // Failures are only logged; the world stays initialized.
            HardcoreTweaks.LOGGER.error("Failed to read player data from {}", dataFile, e);
        }
    }

    public static boolean isInitialized() {
        return dataFile != null;
    }

    public static String getCurrentWorldName() {
        return currentWorldName;
    }

    public static void saveData() {
        if (dataFile == null) return;
        // Keys go back to strings so the file keeps the shape that initialize reads.
        Map<String, Integer> stored = new HashMap<>();
        playerRevives.forEach((id, revives) -> stored.put(id.toString(), revives));
        try (Writer writer = Files.newBufferedWriter(dataFile)) {
            GSON.toJson(stored, writer);
        } catch (Exception e) {
            HardcoreTweaks.LOGGER.error("Failed to save player data to {}", dataFile, e);
        }
    }

    /** Forgets the world and its counts. */
    public static void reset() {
        playerRevives.clear();
        dataFile = null;
        currentWorldName = "N/A";
    }

    /** 0 for a player with no entry. */
    public static int getRevives(UUID playerId) {
        return playerRevives.getOrDefault(playerId, 0);
    }

    public static void setRevives(UUID playerId, int revives) {
        playerRevives.put(playerId, revives);
        saveData();
    }

    public static void incrementRevives(UUID playerId) {
        setRevives(playerId, getRevives(playerId) + 1);
    }

    public static void resetRevives(UUID playerId) {
        setRevives(playerId, 0);
    }

    /** A missing or negative entry is repaired to 0. */
    public static void validatePlayerData(UUID playerId) {
        Integer revives = playerRevives.get(playerId);
        // Example: 2 is left alone and nothing is written; -4 is logged and set to 0; a player
        // with no entry gets 0 written.
        if (revives == null || revives < 0) {
            if (revives != null) {
                HardcoreTweaks.LOGGER.warn("Repairing negative revive count {} of {}", revives, playerId);
            }
            setRevives(playerId, 0);
        }
    }

    public static Map<UUID, Integer> getAllPlayerData() {
        // A read-only view of the live map, so it reflects later changes.
        return Collections.unmodifiableMap(playerRevives);
    }
}
