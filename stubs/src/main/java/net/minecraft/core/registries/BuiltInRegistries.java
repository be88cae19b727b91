// Stand-in for Minecraft's BuiltInRegistries: the registries code registers into.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;

public final class BuiltInRegistries {
    /**
     * Unknown ids give null here; Minecraft's defaulted item registry gives air.
     */
    public static final Registry<net.minecraft.world.item.Item> f_257033_ = Registry.byKey(Registries.f_256913_);
    public static final Registry<net.minecraft.world.entity.EntityType<?>> f_256780_ = Registry.byKey(Registries.f_256939_);
    public static final Registry<net.minecraft.world.effect.MobEffect> f_256974_ = Registry.byKey(Registries.MOB_EFFECT);
    public static final Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>> f_256769_ = Registry.byKey(Registries.RECIPE_SERIALIZER);

    private BuiltInRegistries() {}
}
