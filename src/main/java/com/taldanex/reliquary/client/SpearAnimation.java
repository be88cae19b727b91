/*
 * Turns animation inputs into first-person spear pose values: a swing length in ticks from attack
 * speed, raise and sway values from ticks spent holding, and dip, thrust and easing values from
 * thrust progress. All methods are static and stateless, and progress values come from remapping
 * one input onto sub-ranges through lerp.
 */
package com.taldanex.reliquary.client;

import net.minecraft.util.Mth;

/**
 * First-person spear animation timings: swing duration, the raised hold-up pose and the thrust.
 */
public final class SpearAnimation {
    private static final float VANILLA_SPEED = 20.0f;
    public static final int SWING_TICKS_MIN = 4;
    public static final int SWING_TICKS_MAX = 40;

    public static final int RAISE_TICKS = 10;

    private SpearAnimation() {}

    /** Swing duration tied to the player's attack speed (ticks). */
    public static int swingDuration(float attackSpeed) {
        // A zero or negative speed becomes 0.1, keeping the division finite; speed 1.6 gives
        // round(20/1.6)=13 ticks before the bounds apply.
        float clamped = Math.max(0.1f, attackSpeed);
        int ticks = Math.round(VANILLA_SPEED / clamped);
        return Mth.m_14045_(ticks, SWING_TICKS_MIN, SWING_TICKS_MAX);
    }

    /** Raise, hold and sway progress values for the held-up pose. */
    public record HoldUp(float raiseProgress, float raiseProgressStart, float raiseProgressMiddle,
            float raiseProgressEnd, float swayProgress, float lowerProgress, float raiseBackProgress,
            float swayIntensity, float swayScaleSlow, float swayScaleFast) {}

    /** Hold-up pose; sway, lower and raise-back progress stay at zero. */
    public static HoldUp holdUp(float useTicks, int maxHoldTicks) {
        int maxCharge = Math.max(1, RAISE_TICKS);
        // maxUseTime is at least 10, so the division below never divides by zero.
        int maxUseTime = Math.max(maxCharge, maxHoldTicks);
        float raiseProgress = Mth.m_14036_(useTicks / maxCharge, 0.0f, 1.0f);
        float raiseProgressStart = Mth.m_14036_(lerp(raiseProgress, 0.0f, 0.5f), 0.0f, 1.0f);
        // raiseProgress 0.65 maps to (0.65-0.5)/0.3=0.5 here.
        float raiseProgressMiddle = Mth.m_14036_(lerp(raiseProgress, 0.5f, 0.8f), 0.0f, 1.0f);
        float raiseProgressEnd = Mth.m_14036_(lerp(raiseProgress, 0.8f, 1.0f), 0.0f, 1.0f);

        float swayProgress = 0.0f;
        float lowerProgress = 0.0f;
        float raiseBackProgress = 0.0f;

        float sway = Mth.m_14031_(useTicks * 19.0f * ((float) Math.PI / 180.0f));
        float swayFast = Mth.m_14031_(useTicks * 30.0f * ((float) Math.PI / 180.0f));
        float swayProgressInv = 1.0f - (useTicks / maxUseTime);
        // The factor of 20 keeps this at or above 1 until the last twentieth of holding: with
        // maxUseTime 100, tick 96 gives 20*(1-0.96)=0.8.
        float swayIntensity = 20.0f * swayProgressInv;
        swayIntensity = Mth.m_14036_(swayIntensity, 0.0f, 1.0f) * 2.9f;

        return new HoldUp(raiseProgress, raiseProgressStart, raiseProgressMiddle, raiseProgressEnd,
                swayProgress, lowerProgress, raiseBackProgress, swayIntensity, sway * swayIntensity,
                swayFast * swayIntensity);
    }

    /** Thrust dip, travel and easing progress. */
    public record Stab(float dip, float thrust, float ease) {}

    public static Stab stab(float progress) {
        // Phases by t: dip over 0 to 0.05, thrust over 0.05 to 0.2, ease over 0.4 to 1.
        float t = Mth.m_14036_(progress, 0.0f, 1.0f);
        float dipProgress = Mth.m_14036_(lerp(t, 0.0f, 0.05f), 0.0f, 1.0f);
        float dip = -(Mth.m_14089_((float) Math.PI * dipProgress) - 1.0f) / 2.0f;
        // Negative zero compares equal to zero, so this turns it into positive zero.
        if (dip == 0.0f) {
            dip = 0.0f;
        }
        float thrustProgress = Mth.m_14036_(lerp(t, 0.05f, 0.2f), 0.0f, 1.0f);
        // t=0.125 gives thrustProgress 0.5 and thrust 0.25.
        float thrust = thrustProgress * thrustProgress;
        float ease = Mth.m_14036_(lerp(t, 0.4f, 1.0f), 0.0f, 1.0f);
        // Exponential ease-in-out
        if (ease < 0.5f) {
            // Both halves meet at 0.5, and the equality checks pin the ends to exactly 0 and 1;
            // ease 0.25 gives 2^-5/2, about 0.016.
            ease = ease == 0.0f ? 0.0f : (float) (Math.pow(2.0, 20.0 * ease - 10.0) / 2.0);
        } else {
            ease = ease == 1.0f ? 1.0f : (float) ((2.0 - Math.pow(2.0, -20.0 * ease + 10.0)) / 2.0);
        }
        return new Stab(dip, thrust, ease);
    }

    /**
     * Maps start to 0 and end to 1 without bounding; every caller passes distinct bounds.
     */
    private static float lerp(float value, float start, float end) {
        return (value - start) / (end - start);
    }
}
