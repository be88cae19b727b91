/*
 * Decides whether a player carries an item by checking three inventory lists. Only if none of them
 * matches does it check the player's curio slots through CurioHelper.
 */
package com.taldanex.reliquary.util;

import java.util.stream.Stream;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public final class HeldItems {
    private HeldItems() {
    }

    /**
     * Whether the player has the item anywhere on them: main inventory, armor, offhand or a curio
     * slot.
     */
    public static boolean holds(Player player, Item item) {
        Inventory inventory = player.m_150109_();
        // The || short-circuits, so the curios lookup runs only when no inventory stack matched.
        return Stream.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)
                .flatMap(stacks -> stacks.stream())
                .anyMatch(stack -> stack.m_150930_(item))
                || CurioHelper.wears(player, item);
    }
}
