// Stand-in for Forge's ForgeRegistry: wraps one of the host's Registry objects.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/**
 * Delegates every lookup and registration straight to one wrapped vanilla Registry.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Registry<V> registry;

    public ForgeRegistry(Registry<V> registry) {
        this.registry = registry;
    }

    @Override public ResourceLocation getKey(V value) { return registry.getKey(value); }

    @Override public V getValue(ResourceLocation id) { return registry.get(id); }

    @Override public void register(ResourceLocation id, V value) { Registry.register(registry, id, value); }
}
