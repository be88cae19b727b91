/*
 * Tracks Abaddon's cooldown as a stored deadline tick and lets other code shorten a running one.
 * hasActiveCooldown compares the deadline with the current tick, and advanceCooldown rewrites it
 * through RevelationBeam.advancedDeadline and then calls RevelationTracker.sync.
 */
package com.taldanex.reliquary.effect;

import net.minecraft.server.level.ServerPlayer;

/** Abaddon's cooldown, an absolute tick deadline kept in PlayerFlags. */
public final class Abaddon {
    /**
     * The full cooldown that fraction is taken of: 0.25 gives 150 ticks, raised to minTicks if
     * that is larger.
     */
    private static final int COOLDOWN_TICKS = 600;

    private Abaddon() {
    }

    public static boolean hasActiveCooldown(ServerPlayer player) {
        return PlayerFlags.abaddonCooldownUntil(player) > player.m_284548_().m_46467_();
    }

    /** Advances by a fraction of the full cooldown, at least minTicks, clamped at 0. */
    public static void advanceCooldown(ServerPlayer player, double fraction, int minTicks) {
        // Returning early means an expired or unset deadline is never rewritten and no sync is
        // sent.
        if (!hasActiveCooldown(player)) {
            return;
        }
        PlayerFlags.setAbaddonCooldownUntil(player, RevelationBeam.advancedDeadline(player,
                PlayerFlags.abaddonCooldownUntil(player), COOLDOWN_TICKS, fraction, minTicks));
        RevelationTracker.sync(player);
    }
}
