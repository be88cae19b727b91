/*
 * Recognises training dummies by the path of their registered entity type id, ignoring its
 * namespace.
 */
package com.taldanex.reliquary.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;

public final class DummySupport {
    private DummySupport() {
    }

    /** Training dummies from any mod register their entity type under the path target_dummy. */
    public static boolean isTargetDummyEntity(LivingEntity entity) {
        return "target_dummy".equals(
                BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).m_135815_());
    }
}
