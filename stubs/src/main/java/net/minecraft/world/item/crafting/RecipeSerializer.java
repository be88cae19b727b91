// Stand-in for Minecraft's RecipeSerializer: reads recipes from JSON and moves them over the network.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = Registry.register(BuiltInRegistries.f_256769_,
            new ResourceLocation("crafting_shaped"), new ShapedRecipe.Serializer());
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = Registry.register(BuiltInRegistries.f_256769_,
            new ResourceLocation("crafting_shapeless"), new ShapelessRecipe.Serializer());

    T m_6729_(ResourceLocation id, JsonObject json);

    T m_8005_(ResourceLocation id, FriendlyByteBuf buffer);

    void m_6178_(FriendlyByteBuf buffer, T recipe);
}
