/*
 * A projectile entity that takes all its behaviour from AbstractArrow and only hands it its type
 * and level.
 */
package com.taldanex.reliquary.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

/** A thrown spear. Sacred Verdict counts it as a fully readied shot. */
public class ThrownSpear extends AbstractArrow {

    public ThrownSpear(EntityType<? extends ThrownSpear> type, Level level) {
        super(type, level);
    }
}
