/*
 * Maps each hand-crafting-only angel recipe id to its result item. Only sacred_heart is listed,
 * mapped to SACRED_HEART, and Map.of makes the map unmodifiable and new on each call.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Angel relic recipes that may only be crafted by hand, keyed by recipe id. */
public final class SpiritAltarRecipeGate {
    private SpiritAltarRecipeGate() {
    }

    public static Map<ResourceLocation, Item> gatedRecipeItems() {
        return Map.of(TaldanexReliquary.id("sacred_heart"), TaldanexReliquary.SACRED_HEART.get());
    }
}
