// Stand-in for FML's ModContainer: a mod's metadata and its registered configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final ModInfo modInfo;
    private final List<ModConfig> configs = new ArrayList<>();

    /** The mod's entry in META-INF/neoforge.mods.toml. */
    public record ModInfo(String getModId, String getVersion) {}

    public ModContainer(ModInfo modInfo) {
        this.modInfo = modInfo;
    }

    public ModInfo getModInfo() {
        return modInfo;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modInfo.getModId()));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
