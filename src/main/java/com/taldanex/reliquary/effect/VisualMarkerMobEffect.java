/*
 * Passes its category and color straight to MobEffect and overrides nothing, so instances differ
 * only by those two values.
 */
package com.taldanex.reliquary.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 纯表现用的标记效果，本身不带任何逻辑。
 */
public final class VisualMarkerMobEffect extends MobEffect {
    public VisualMarkerMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
