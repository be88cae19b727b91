// Stand-in for Forge's IForgeRegistry: a registry seen through Forge's names.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceLocation getKey(V value);

    V getValue(ResourceLocation id);

    void register(ResourceLocation id, V value);
}
