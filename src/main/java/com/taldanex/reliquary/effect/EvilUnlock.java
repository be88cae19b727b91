/*
 * Lists the evil relics whose crafting is gated, each with its result item path and the threshold
 * that unlocks it. gatedRecipes turns the constants into a lookup from recipe id to constant.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Evil relics whose recipe is gated until their threshold is reached. The recipe id equals the
 * result item's id.
 */
public enum EvilUnlock {
    THE_MARK("the_mark", 6);

    private final String path;
    private final int threshold;

    EvilUnlock(String path, int threshold) {
        this.path = path;
        this.threshold = threshold;
    }

    public int threshold() {
        return threshold;
    }

    public static Map<ResourceLocation, EvilUnlock> gatedRecipes() {
        // A fresh LinkedHashMap on every call keeps declaration order and leaves each caller free
        // to change its own map.
        Map<ResourceLocation, EvilUnlock> recipes = new LinkedHashMap<>();
        for (EvilUnlock unlock : values()) {
            // Two constants with the same path would share one key, and the later one wins.
            recipes.put(TaldanexReliquary.id(unlock.path), unlock);
        }
        return recipes;
    }
}
