/*
 * Each call checks whether the player holds each item in a fixed list, using HeldItems.holds, and
 * fires the named advancement for every item that is held. Holding the Godhead or Abaddon also
 * calls GenesisItem.grantFrom, with true for the Godhead and false for Abaddon. A final pass asks
 * SinChallenges whether every id in NEARLY_PERFECT_REQUIRED is done, and fires "nearly_perfect"
 * only if all of them are.
 */
package com.taldanex.reliquary.advancement;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.item.GenesisItem;
import com.taldanex.reliquary.util.HeldItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/** Fires the item-possession advancements. */
public final class ItemObtained {

    private ItemObtained() {
    }

    /**
     * The checks are independent of each other, so a player holding several items fires several
     * advancements in one call. Nothing here records what was already fired, so each call repeats
     * every matching fire.
     */
    public static void tick(ServerPlayer player) {
        if (has(player, TaldanexReliquary.SACRED_HEART.get())) ReliquaryAdvancements.fire(player, "heart_obtained");
        if (has(player, TaldanexReliquary.GODHEAD.get())) {
            ReliquaryAdvancements.fire(player, "godhead_obtained");
            GenesisItem.grantFrom(player, true);
        }
        if (has(player, TaldanexReliquary.HOLY_LIGHT.get())) ReliquaryAdvancements.fire(player, "light_obtained");
        if (has(player, TaldanexReliquary.HOLY_MANTLE.get())) ReliquaryAdvancements.fire(player, "shade_obtained");

        if (has(player, TaldanexReliquary.SATANIC_BIBLE.get())) ReliquaryAdvancements.fire(player, "satanic_bible_obtained");
        if (has(player, TaldanexReliquary.THE_MARK.get())) ReliquaryAdvancements.fire(player, "the_mark_obtained");
        if (has(player, TaldanexReliquary.NIGHT_WRAITH.get())) ReliquaryAdvancements.fire(player, "night_wraith_obtained");
        if (has(player, TaldanexReliquary.BRIMSTONE.get())) ReliquaryAdvancements.fire(player, "brimstone_obtained");
        if (has(player, TaldanexReliquary.ABYSS_LORD.get())) ReliquaryAdvancements.fire(player, "abyss_lord_obtained");
        if (has(player, TaldanexReliquary.ABADDON.get())) {
            ReliquaryAdvancements.fire(player, "abaddon_obtained");
            GenesisItem.grantFrom(player, false);
        }
        if (has(player, TaldanexReliquary.BETRAYAL.get())) ReliquaryAdvancements.fire(player, "betrayal_obtained");

        // The flag starts true, so an empty required list counts as met. The loop stops at the
        // first unfinished id.
        boolean nearlyPerfect = true;
        for (String id : ReliquaryAdvancements.NEARLY_PERFECT_REQUIRED) {
            if (!SinChallenges.advancementDone(player, id)) {
                nearlyPerfect = false;
                break;
            }
        }
        if (nearlyPerfect) ReliquaryAdvancements.fire(player, "nearly_perfect");
    }

    /**
     * Every check in tick goes through this one wrapper, so they all share HeldItems' rule for
     * what counts as holding an item.
     */
    public static boolean has(ServerPlayer player, Item item) {
        return HeldItems.holds(player, item);
    }
}
