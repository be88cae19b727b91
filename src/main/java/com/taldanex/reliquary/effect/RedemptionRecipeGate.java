/*
 * Gives the single recipe id, built by TaldanexReliquary.id from "redemption", that the
 * hand-crafting-only rule is keyed on.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;

import net.minecraft.resources.ResourceLocation;

/** The Redemption recipe may only be crafted by hand. */
public final class RedemptionRecipeGate {
    private RedemptionRecipeGate() {
    }

    public static ResourceLocation recipeId() {
        return TaldanexReliquary.id("redemption");
    }
}
