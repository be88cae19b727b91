/*
 * Wraps the crafting menu's static grid-update method so that the whole original call, which
 * recomputes the result slot, runs inside a manual-crafting scope opened for the player. Recipe
 * code reached during that call, such as the assemble check in CraftingRecipeMixin, can then tell
 * this crafting-grid path apart from other callers.
 */
package com.taldanex.reliquary.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.taldanex.reliquary.integration.recipe.GatedRecipeContext;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(CraftingMenu.class)
public abstract class CraftingMenuMixin {
    @WrapMethod(method = "slotChangedCraftingGrid", require = 1)
    private static void taldanexReliquary$markManualCrafting(
            AbstractContainerMenu menu,
            Level level,
            Player player,
            CraftingContainer craftSlots,
            ResultContainer resultSlots,
            Operation<Void> original
    ) {
        // try-with-resources closes the scope even when the original call throws.
        try (GatedRecipeContext.Scope ignored = GatedRecipeContext.enterManualCrafting(player)) {
            original.call(menu, level, player, craftSlots, resultSlots);
        }
    }
}
