/*
 * Keeps each player's revive count for the running world in a concurrent map and mirrors it to a
 * pretty-printed JSON file in the world's root folder, keyed by UUID strings. initialize takes the
 * server, clears earlier state, points the file at the world folder and loads any stored counts.
 * Before that and after reset, saveData writes nothing. Each setRevives rewrites the whole file,
 * and the increment, reset and repair calls all go through it.
 */
package com.garlatix.hardcoretweaks.data

import com.garlatix.hardcoretweaks.HardcoreTweaksFabric
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.storage.LevelResource

/**
 * Revive counts per player for the world the server runs, kept in the world folder's
 * hardcoretweaks_player_data.json. Every change is written at once; saveData writes again at
 * shutdown.
 */
object PlayerDataManager {
    private const val DATA_FILE = "hardcoretweaks_player_data.json"
    private val GSON = GsonBuilder().setPrettyPrinting().create()

    private val playerRevives = ConcurrentHashMap<UUID, Int>()
    /** Null while no world is loaded. */
    @Volatile private var dataFile: Path? = null
    @Volatile private var currentWorldName = "N/A"

    fun initialize(server: MinecraftServer) {
        // Clearing first keeps an earlier world's counts out of this one.
        reset()
        val worldDir = server.getWorldPath(LevelResource.ROOT).normalize()
        currentWorldName = worldDir.fileName.toString()
        val file = worldDir.resolve(DATA_FILE)
        // Set before the existence check, so a world without a file is still initialized and the
        // first setRevives creates it.
        dataFile = file
        if (!Files.exists(file)) return
        try {
            Files.newBufferedReader(file).use { reader ->
                val stored: Map<String, Int>? = GSON.fromJson(reader, object : TypeToken<Map<String, Int>>() {}.type)
                // A file holding null loads nothing. A key that is not a UUID throws into the
                // catch below, and the entries put before it are kept.
                stored?.forEach { (id, revives) -> playerRevives[UUID.fromString(id)] = revives }
            }
        } catch (e: Exception) {
            HardcoreTweaksFabric.LOGGER.error("Failed to read player data from $file", e)
        }
    }

    @JvmStatic
    fun isInitialized(): Boolean = dataFile != null

    fun getCurrentWorldName(): String = currentWorldName

    fun saveData() {
        // Copying the volatile field into a local keeps one path for the whole write, even if
        // reset runs meanwhile.
        val file = dataFile ?: return
        try {
            Files.newBufferedWriter(file).use { writer ->
                GSON.toJson(playerRevives.mapKeys { it.key.toString() }, writer)
            }
        } catch (e: Exception) {
            HardcoreTweaksFabric.LOGGER.error("Failed to save player data to $file", e)
        }
    }

    /** Forgets the world and its counts. */
    fun reset() {
        playerRevives.clear()
        dataFile = null
        currentWorldName = "N/A"
    }

    /** 0 for a player with no entry. */
    @JvmStatic
    fun getRevives(uuid: UUID): Int = playerRevives[uuid] ?: 0

    fun setRevives(uuid: UUID, revives: Int) {
        playerRevives[uuid] = revives
        saveData()
    }

    fun incrementRevives(uuid: UUID) = setRevives(uuid, getRevives(uuid) + 1)

    fun resetRevives(uuid: UUID) = setRevives(uuid, 0)

    /** A missing or negative entry is repaired to 0. */
    fun validatePlayerData(uuid: UUID) {
        val revives = playerRevives[uuid]
        if (revives == null || revives < 0) {
            if (revives != null) HardcoreTweaksFabric.LOGGER.warn("Repairing negative revive count $revives of $uuid")
            setRevives(uuid, 0)
        }
    }

    /**
     * A snapshot copy, so later changes do not show in it.
     */
    fun getAllPlayerData(): Map<UUID, Int> = playerRevives.toMap()
}
