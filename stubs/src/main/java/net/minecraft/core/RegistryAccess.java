// Stand-in for Minecraft's RegistryAccess: the host's one set of registries, looked up by key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
    public static final RegistryAccess f_243945_ = new RegistryAccess();

    private RegistryAccess() {}

    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        // Creates missing registries; Minecraft's throws instead.
        return Registry.byKey(key);
    }
}
