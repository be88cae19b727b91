/*
 * Maps each info-page key to the items shown on that page. Every item supplier's get runs on each
 * call, so this only works once those items are registered. ReliquaryJeiPlugin reads it through
 * pageItems, one lookup per page.
 */
package com.taldanex.reliquary.integration;

import com.taldanex.reliquary.TaldanexReliquary;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;

public final class JeiInfoPageGroups {
    private JeiInfoPageGroups() {
    }

    public static Map<String, List<Item>> all() {
        Map<String, List<Item>> groups = new LinkedHashMap<>();
        groups.put("sin_system", List.of(
                TaldanexReliquary.SOURCE_OF_SINS.get(),
                TaldanexReliquary.VIRTUES.get(),
                TaldanexReliquary.SIN_FRAGMENT_PRIDE.get(),
                TaldanexReliquary.SIN_FRAGMENT_GLUTTONY.get(),
                TaldanexReliquary.SIN_FRAGMENT_WRATH.get(),
                TaldanexReliquary.SIN_FRAGMENT_ENVY.get(),
                TaldanexReliquary.SIN_FRAGMENT_SLOTH.get(),
                TaldanexReliquary.SIN_FRAGMENT_LUST.get(),
                TaldanexReliquary.SIN_FRAGMENT_GREED.get(),
                TaldanexReliquary.REDEMPTION.get()));
        groups.put("satanic_bible", List.of(TaldanexReliquary.SATANIC_BIBLE.get()));
        groups.put("pentagram", List.of(TaldanexReliquary.PENTAGRAM.get()));
        groups.put("act_of_contrition", List.of(TaldanexReliquary.ACT_OF_CONTRITION.get()));
        groups.put("genesis", List.of(TaldanexReliquary.GENESIS.get()));
        groups.put("golden_razor", List.of(TaldanexReliquary.GOLDEN_RAZOR.get()));
        groups.put("the_pact", List.of(TaldanexReliquary.THE_PACT.get()));
        // The six_and_mark page covers two items, so they share one info entry.
        groups.put("six_and_mark", List.of(TaldanexReliquary.SIX.get(), TaldanexReliquary.THE_MARK.get()));
        groups.put("salvation", List.of(TaldanexReliquary.SALVATION.get()));
        groups.put("holy_light", List.of(TaldanexReliquary.HOLY_LIGHT.get()));
        groups.put("heart_materials", List.of(
                TaldanexReliquary.HEART_SHARD.get(),
                TaldanexReliquary.BROKEN_HEART.get()));
        // Map.copyOf returns an unmodifiable map with unspecified iteration order, so the
        // LinkedHashMap order is not kept; callers look groups up by key.
        return Map.copyOf(groups);
    }
}
