// Stand-in for FML's ModConfig: one registered config and its file name.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String getModId) {
    public enum Type { COMMON, CLIENT, SERVER }

    public String getFileName() {
        return getModId + "-" + type.name().toLowerCase() + ".toml";
    }
}
