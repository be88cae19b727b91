/*
 * Holds at most one recipe visibility request until an applier accepts it. request always stores a
 * copy as pending and clears it only when the applier returns true. setApplier replays the pending
 * request at once, and clearApplier leaves pending alone so the next setApplier replays it.
 */
package com.taldanex.reliquary.integration;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Asks the recipe viewer to show or hide crafting recipes. The JEI plugin installs the applier
 * while its runtime is available; without JEI, requests are kept and tried again once one is set.
 */
public final class RecipeVisibility {

    @Nullable
    private static Predicate<Map<ResourceLocation, Boolean>> applier;
    /** The last request not yet applied, or null. */
    @Nullable
    private static Map<ResourceLocation, Boolean> pending;

    private RecipeVisibility() {
    }

    public static void setApplier(Predicate<Map<ResourceLocation, Boolean>> newApplier) {
        applier = newApplier;
        if (pending != null) {
            request(pending);
        }
    }

    public static void clearApplier() {
        applier = null;
    }

    /**
     * wanted maps a recipe id to whether it should be visible; ids left out stay visible. Returns
     * true once the applier took it; otherwise it is kept for the next applier.
     */
    public static boolean request(Map<ResourceLocation, Boolean> wanted) {
        // A newer request replaces an unapplied older one entirely, so only the latest map reaches
        // the applier. Map.copyOf also rejects null keys or values.
        pending = Map.copyOf(wanted);
        if (applier != null && applier.test(pending)) {
            pending = null;
            return true;
        }
        return false;
    }
}
