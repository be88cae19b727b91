/*
 * Adds no behaviour to Item and only passes its properties to the superclass constructor.
 */
package com.taldanex.reliquary.item;

import net.minecraft.world.item.Item;

/**
 * A held spear. Holding one in the main hand sets the swing duration from attack speed and turns
 * on the stab pose (see LivingEntityMixin and HeldItemFeatureRendererMixin).
 */
public class SpearItem extends Item {

    public SpearItem(Properties properties) {
        super(properties);
    }
}
