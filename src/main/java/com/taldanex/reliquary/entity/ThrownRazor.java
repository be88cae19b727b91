/*
 * A projectile entity that takes all its behaviour from AbstractArrow and only passes its type and
 * level to it.
 */
package com.taldanex.reliquary.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

/** The thrown Golden Razor. Sacred Verdict counts it as a fully readied shot. */
public class ThrownRazor extends AbstractArrow {

    public ThrownRazor(EntityType<? extends ThrownRazor> type, Level level) {
        super(type, level);
    }
}
