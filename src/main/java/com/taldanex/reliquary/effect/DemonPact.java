/*
 * Reads and spends the black heart points kept in PlayerFlags, capping them at a maximum derived
 * from config.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.config.ReliquaryConfig;

import net.minecraft.world.entity.LivingEntity;

/** Black hearts from the Satanic Bible, stored as points in PlayerFlags (two points per heart). */
public final class DemonPact {
    private DemonPact() {
    }

    /** The configured Satanic Bible hearts, in points. 3 hearts give 6 points. */
    public static double blackHeartMaxPoints(LivingEntity entity) {
        // The maximum comes only from config; the entity passed in does not change it.
        return ReliquaryConfig.satanicBibleBlackHearts() * 2.0;
    }

    /** Stored points above the maximum do not count. */
    public static double blackHeartPoints(LivingEntity entity) {
        return Math.min(PlayerFlags.blackHeartPoints(entity), blackHeartMaxPoints(entity));
    }

    public static void deductBlackHearts(LivingEntity entity, double amount) {
        // Subtracts from the capped value and floors at 0, so excess stored points are lost on the
        // first deduction. For example, stored 8 with a maximum of 6 and an amount of 2 leaves 4.
        PlayerFlags.setBlackHeartPoints(entity, Math.max(0.0, blackHeartPoints(entity) - amount));
    }
}
