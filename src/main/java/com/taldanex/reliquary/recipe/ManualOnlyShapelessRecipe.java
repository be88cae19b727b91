/*
 * A recipe type that behaves like a normal shapeless recipe but reports its own serializer, so
 * recipe data can select it separately. Its Serializer does no parsing of its own. It lets a
 * vanilla ShapelessRecipe.Serializer read JSON or network data, then copies the id, group,
 * category, result and ingredients into a new ManualOnlyShapelessRecipe. Writing goes through the
 * same vanilla serializer, so the network format matches plain shapeless recipes.
 */
package com.taldanex.reliquary.recipe;

import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;

public class ManualOnlyShapelessRecipe extends ShapelessRecipe {
    public ManualOnlyShapelessRecipe(
            ResourceLocation id,
            String group,
            CraftingBookCategory category,
            ItemStack result,
            NonNullList<Ingredient> ingredients
    ) {
        super(id, group, category, result, ingredients);
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        // The registry entry is resolved on each call, so ReliquaryRecipeSerializers must have
        // been registered before this runs.
        return ReliquaryRecipeSerializers.MANUAL_ONLY_SHAPELESS.get();
    }

    public static final class Serializer implements RecipeSerializer<ManualOnlyShapelessRecipe> {
        /**
         * One shared vanilla serializer does all reading and writing; this class only converts the
         * type of the result.
         */
        private static final ShapelessRecipe.Serializer STANDARD = new ShapelessRecipe.Serializer();

        @Override
        public ManualOnlyShapelessRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return convert(STANDARD.m_6729_(id, json));
        }

        @Override
        public ManualOnlyShapelessRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            return convert(STANDARD.m_8005_(id, buffer));
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, ManualOnlyShapelessRecipe recipe) {
            STANDARD.m_6178_(buffer, recipe);
        }

        private static ManualOnlyShapelessRecipe convert(ShapelessRecipe recipe) {
            // The result comes from m_8043_ with RegistryAccess.f_243945_, and the ingredient list
            // is taken from m_7527_ as returned.
            return new ManualOnlyShapelessRecipe(
                    recipe.m_6423_(),
                    recipe.m_6076_(),
                    recipe.m_245232_(),
                    recipe.m_8043_(RegistryAccess.f_243945_),
                    recipe.m_7527_()
            );
        }
    }
}
