/*
 * Registers the mod's recipe serializers in a DeferredRegister under TaldanexReliquary.NAMESPACE.
 * It holds a single entry, the manual-only shapeless serializer.
 */
package com.taldanex.reliquary.recipe;

import com.taldanex.reliquary.TaldanexReliquary;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ReliquaryRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, TaldanexReliquary.NAMESPACE);

    /**
     * Recipe JSON selects this serializer with the type "taldanex-reliquary:manual_only_shapeless".
     */
    public static final RegistryObject<RecipeSerializer<ManualOnlyShapelessRecipe>> MANUAL_ONLY_SHAPELESS =
            SERIALIZERS.register("manual_only_shapeless", ManualOnlyShapelessRecipe.Serializer::new);

    /**
     * The private constructor keeps the class from being instantiated, since it only exposes
     * static registry fields.
     */
    private ReliquaryRecipeSerializers() {
    }
}
