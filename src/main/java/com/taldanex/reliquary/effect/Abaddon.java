package com.taldanex.reliquary.effect;

import net.minecraft.server.level.ServerPlayer;

/** Abaddon's cooldown, an absolute tick deadline kept in PlayerFlags. */
public final class Abaddon {
    private static final int COOLDOWN_TICKS = 600;

    private Abaddon() {
    }

    public static boolean hasActiveCooldown(ServerPlayer player) {
        return PlayerFlags.abaddonCooldownUntil(player) > player.m_284548_().m_46467_();
    }

    /** Advances by a fraction of the full cooldown, at least minTicks, clamped at 0. */
    public static void advanceCooldown(ServerPlayer player, double fraction, int minTicks) {
        if (!hasActiveCooldown(player)) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        long remaining = PlayerFlags.abaddonCooldownUntil(player) - now;
        long advance = Math.max(minTicks,
                (long) Math.ceil(COOLDOWN_TICKS * Math.max(0.0, fraction)));
        PlayerFlags.setAbaddonCooldownUntil(player, now + Math.max(0L, remaining - advance));
        RevelationTracker.sync(player);
    }
}
