/*
 * Holds the client's copy of the Blood Debt shield value plus a short-lived quiet health target.
 * update sets both values, tick ages the target, and suppressMatchingDamageTilt uses the target up
 * once the local player's health matches it. All of this state is static and shared across
 * callers.
 */
package com.taldanex.reliquary.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Client-side visual state for Blood Debt's shield. */
public final class ClientBloodDebtState {

    private static final int QUIET_TARGET_LIFETIME_TICKS = 3;
    private static double shield;
    private static boolean hasQuietTarget;
    private static float quietHealthTarget;
    private static int quietTargetTicks;

    private ClientBloodDebtState() {
    }

    public static double shield() {
        return shield;
    }

    /**
     * A negative shield is clamped to 0. When no quiet target is present, an existing target is
     * left in place and keeps ageing. Each new target resets its lifetime to 3.
     */
    public static void update(double shieldValue, boolean quietTargetPresent, float quietTarget) {
        shield = Math.max(0.0D, shieldValue);
        if (quietTargetPresent) {
            hasQuietTarget = true;
            quietHealthTarget = Math.max(0.0F, quietTarget);
            quietTargetTicks = QUIET_TARGET_LIFETIME_TICKS;
        }
    }

    /**
     * If there is no local player, everything is cleared. Otherwise a target survives three calls,
     * as its counter goes 3, 2, 1, 0 and it is cleared on the third.
     */
    public static void tick() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            clear();
            return;
        }
        if (!hasQuietTarget) {
            return;
        }
        quietTargetTicks--;
        if (quietTargetTicks <= 0) {
            clearQuietTarget();
        }
    }

    /**
     * On a match this zeroes one player field and clears the target, so a single target suppresses
     * at most once.
     */
    public static boolean suppressMatchingDamageTilt(LocalPlayer player) {
        if (player == null || !hasQuietTarget || !matchesQuietHealth(player.m_21223_())) {
            return false;
        }
        player.f_20916_ = 0;
        clearQuietTarget();
        return true;
    }

    /** Test access to the quiet-health match. */
    public static boolean matchesQuietHealthForTest(float currentHealth) {
        return hasQuietTarget && matchesQuietHealth(currentHealth);
    }

    /** Test setup of a quiet-health target. */
    public static void markQuietHealthForTest(float targetHealth) {
        // Passing the current shield back in leaves the shield unchanged, so only the target is
        // set.
        update(shield, true, targetHealth);
    }

    public static void clear() {
        shield = 0.0D;
        clearQuietTarget();
    }

    private static boolean matchesQuietHealth(float currentHealth) {
        // Health values within 0.0001 of the target count as equal.
        return Math.abs(currentHealth - quietHealthTarget) <= 0.0001F;
    }

    private static void clearQuietTarget() {
        hasQuietTarget = false;
        quietHealthTarget = 0.0F;
        quietTargetTicks = 0;
    }
}
