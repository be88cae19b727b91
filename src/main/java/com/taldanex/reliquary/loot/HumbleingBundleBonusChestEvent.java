/*
 * A Forge event that carries a server player, their level and a loot context, which handlers read
 * through its getters. All three are set once when the event is built and never change.
 */
package com.taldanex.reliquary.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.eventbus.api.Event;

public final class HumbleingBundleBonusChestEvent extends Event {
    private final ServerPlayer player;
    private final ServerLevel level;
    private final LootContext context;

    /**
     * The three values are stored as given, with no null checks.
     */
    public HumbleingBundleBonusChestEvent(ServerPlayer player, ServerLevel level, LootContext context) {
        this.player = player;
        this.level = level;
        this.context = context;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public LootContext getContext() {
        return context;
    }
}
