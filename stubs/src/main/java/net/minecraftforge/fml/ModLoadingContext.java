// Stand-in for FML's ModLoadingContext: the mod being loaded and the configs it registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    private String activeNamespace = "minecraft";

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, activeNamespace + "-" + type.name().toLowerCase() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, activeNamespace, fileName));
    }

    public String getActiveNamespace() {
        return activeNamespace;
    }

    /** Host-internal: set by standin.ModLoader around each mod's construction. */
    public void setActiveNamespace(String namespace) {
        activeNamespace = namespace;
    }

    /** Host-internal: every registered config. */
    public List<ModConfig> configs() {
        return configs;
    }
}
