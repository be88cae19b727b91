package com.taldanex.reliquary.effect;

import net.minecraft.server.level.ServerPlayer;

/** The Revelation beam's cooldown, an absolute tick deadline kept in PlayerFlags. */
public final class RevelationBeam {
    private static final int COOLDOWN_TICKS = 200;

    private RevelationBeam() {
    }

    public static boolean hasActiveCooldown(ServerPlayer player) {
        return PlayerFlags.revelationBeamCooldownUntil(player) > player.m_284548_().m_46467_();
    }

    /**
     * Same rule as the other cooldowns: the advance is a fraction of the full cooldown, at least
     * minTicks, and the remaining time is clamped at 0.
     */
    public static void advanceCooldown(ServerPlayer player, double fraction, int minTicks) {
        if (!hasActiveCooldown(player)) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        long remaining = PlayerFlags.revelationBeamCooldownUntil(player) - now;
        long advance = Math.max(minTicks,
                (long) Math.ceil(COOLDOWN_TICKS * Math.max(0.0, fraction)));
        PlayerFlags.setRevelationBeamCooldownUntil(player, now + Math.max(0L, remaining - advance));
        RevelationTracker.sync(player);
    }
}
