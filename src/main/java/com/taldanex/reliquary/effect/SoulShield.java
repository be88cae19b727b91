/*
 * Reads and lowers a soul heart point total, stored as a double under POINTS in the entity's
 * persistent data.
 */
package com.taldanex.reliquary.effect;

import net.minecraft.world.entity.LivingEntity;

/** Soul heart points, two per heart, kept in the entity's persistent data. */
public final class SoulShield {
    public static final String POINTS = "taldanex_reliquary.soul_heart_points";

    private SoulShield() {
    }

    public static double points(LivingEntity entity) {
        return entity.getPersistentData().m_128459_(POINTS);
    }

    /** Never goes below 0. */
    public static void deduct(LivingEntity entity, double amount) {
        // Deducting more than is left stores 0: 3 points minus 5 leaves 0, not -2.
        entity.getPersistentData().m_128347_(POINTS, Math.max(0.0, points(entity) - amount));
    }
}
