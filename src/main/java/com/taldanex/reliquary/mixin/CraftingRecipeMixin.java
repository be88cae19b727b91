/*
 * Intercepts assemble on both shaped and shapeless recipes before any work is done. For a recipe
 * that GatedRecipeRegistry marks as gated, it returns ItemStack.f_41583_ unless GatedRecipeContext
 * reports manual crafting. Together with CraftingMenuMixin, a gated recipe produces its result
 * while the scope opened by that mixin is active.
 */
package com.taldanex.reliquary.mixin;

import com.taldanex.reliquary.integration.recipe.GatedRecipeContext;
import com.taldanex.reliquary.integration.recipe.GatedRecipeRegistry;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({ShapedRecipe.class, ShapelessRecipe.class})
public abstract class CraftingRecipeMixin {
    @Inject(
            method = "assemble",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private void taldanexReliquary$blockAutomatedAssembly(CraftingContainer container, RegistryAccess registryAccess, CallbackInfoReturnable<ItemStack> cir) {
        // The cast goes through Object because the mixin class is not a Recipe at compile time,
        // while at runtime this is the target recipe.
        Recipe<?> recipe = (Recipe<?>) (Object) this;
        if (GatedRecipeRegistry.isGatedRecipe(recipe) && !GatedRecipeContext.isManualCrafting()) {
            // Setting the return value cancels assemble, so the recipe's own result is not built
            // for this call.
            cir.setReturnValue(ItemStack.f_41583_);
        }
    }
}
