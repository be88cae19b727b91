// Stand-in for FML's ModConfig: a config spec registered by a mod, with its type.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
    public enum Type { COMMON, CLIENT, SERVER }
}
