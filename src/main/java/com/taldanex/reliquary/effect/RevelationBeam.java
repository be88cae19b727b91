/*
 * Keeps the Revelation beam's cooldown as a deadline stored in PlayerFlags. hasActiveCooldown
 * compares that deadline with now, and advanceCooldown pulls it closer before calling
 * RevelationTracker.sync.
 */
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
        PlayerFlags.setRevelationBeamCooldownUntil(player, advancedDeadline(player,
                PlayerFlags.revelationBeamCooldownUntil(player), COOLDOWN_TICKS, fraction, minTicks));
        RevelationTracker.sync(player);
    }

    /** The deadline until, moved forward by the rule above for a cooldown of fullTicks. */
    static long advancedDeadline(ServerPlayer player, long until, int fullTicks, double fraction,
            int minTicks) {
        long now = player.m_284548_().m_46467_();
        long advance = Math.max(minTicks, (long) Math.ceil(fullTicks * Math.max(0.0, fraction)));
        // Example: now 1000, until 1150, fraction 0.25, minTicks 20 gives advance max(20,
        // ceil(50)) = 50, so the deadline becomes 1000 + 100 = 1100. An advance larger than the
        // 150 left sets the deadline to now, which ends the cooldown. A negative fraction counts
        // as 0, so the advance is just minTicks.
        return now + Math.max(0L, until - now - advance);
    }
}
