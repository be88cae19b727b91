/*
 * Awards Genesis at most once per source by keeping one boolean flag per source in the player's
 * persistent data. The Godhead grant and the Abaddon grant are independent of each other.
 */
package com.taldanex.reliquary.item;

import com.taldanex.reliquary.TaldanexReliquary;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Hands out Genesis: one copy for the first Godhead and one for the first Abaddon a player holds. */
public final class GenesisItem {

    private static final String FROM_GODHEAD = "taldanex_reliquary.genesis_from_godhead";
    private static final String FROM_ABADDON = "taldanex_reliquary.genesis_from_abaddon";

    private GenesisItem() {
    }

    /**
     * Gives one Genesis per source and player, ever; later calls for the same source do nothing.
     * It goes to the inventory, or is dropped at the player's feet when that is full.
     */
    public static void grantFrom(ServerPlayer player, boolean godhead) {
        CompoundTag data = player.getPersistentData();
        String key = godhead ? FROM_GODHEAD : FROM_ABADDON;
        if (data.m_128471_(key)) {
            return;
        }
        // The flag is set before the item is created, so a copy dropped at the feet still counts
        // as the grant.
        data.m_128379_(key, true);
        ItemStack stack = new ItemStack(TaldanexReliquary.GENESIS.get());
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }
}
