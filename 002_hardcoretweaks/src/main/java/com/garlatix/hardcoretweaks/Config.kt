/*
 * Keeps the mod's settings in memory and persists them as pretty-printed JSON in
 * hardcoretweaks.json under the Fabric config directory. Load copies values from the file into the
 * fields, or writes the current values out when no file exists yet. Save snapshots every field
 * into ConfigData and writes it back. Read and write failures are only logged, so the fields keep
 * their current values.
 */
package com.garlatix.hardcoretweaks

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import net.fabricmc.loader.api.FabricLoader
import java.nio.file.Files
import java.nio.file.Path

object Config {
    private val GSON: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Lazy, so the Fabric loader is only asked for the config directory on first load or save.
     */
    private val configPath: Path by lazy { FabricLoader.getInstance().configDir.resolve("hardcoretweaks.json") }

    /**
     * Each field is volatile on its own, so other threads see new values, but a group of fields is
     * not updated atomically.
     */
    @Volatile var maxRevives: Int = 3
    @Volatile var lockHardcoreMode: Boolean = false
    @Volatile var showReviveMessages: Boolean = true
    @Volatile var reviveHealth: Int = 10
    @Volatile var reviveAtSpawnPoint: Boolean = false
    @Volatile var invulnerableTime: Int = 60
    @Volatile var enableConfigGui: Boolean = true
    @Volatile var enableDebugLogs: Boolean = false

    fun load() {
        if (!Files.exists(configPath)) {
            // With no file yet, the current values (the defaults unless already changed) are
            // written so a file exists for editing.
            save()
            return
        }

        try {
            // An empty file makes fromJson return null, so the return leaves every field
            // unchanged.
            Files.newBufferedReader(configPath).use { reader ->
                val data = GSON.fromJson(reader, ConfigData::class.java) ?: return
                maxRevives = data.maxRevives
                lockHardcoreMode = data.lockHardcoreMode
                showReviveMessages = data.showReviveMessages
                reviveHealth = data.reviveHealth
                reviveAtSpawnPoint = data.reviveAtSpawnPoint
                invulnerableTime = data.invulnerableTime
                enableConfigGui = data.enableConfigGui
                enableDebugLogs = data.enableDebugLogs
            }
        } catch (e: Exception) {
            // Fields are only assigned after parsing succeeds, so malformed JSON leaves all of
            // them at their previous values.
            HardcoreTweaksFabric.LOGGER.error("Failed to load config", e)
        }
    }

    fun save() {
        try {
            // Does nothing if the directory already exists.
            Files.createDirectories(configPath.parent)
            Files.newBufferedWriter(configPath).use { writer ->
                GSON.toJson(ConfigData(
                    maxRevives,
                    lockHardcoreMode,
                    showReviveMessages,
                    reviveHealth,
                    reviveAtSpawnPoint,
                    invulnerableTime,
                    enableConfigGui,
                    enableDebugLogs
                ), writer)
            }
        } catch (e: Exception) {
            HardcoreTweaksFabric.LOGGER.error("Failed to save config", e)
        }
    }

    /**
     * Its defaults match the field initializers, so keys missing from the file fall back to the
     * same values.
     */
    data class ConfigData(
        var maxRevives: Int = 3,
        var lockHardcoreMode: Boolean = false,
        var showReviveMessages: Boolean = true,
        var reviveHealth: Int = 10,
        var reviveAtSpawnPoint: Boolean = false,
        var invulnerableTime: Int = 60,
        var enableConfigGui: Boolean = true,
        var enableDebugLogs: Boolean = false
    )
}
