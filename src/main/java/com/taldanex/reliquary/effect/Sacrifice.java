/*
 * Recognises the mod's sacrifice damage by comparing the id from HolyLightEffect.typeId with
 * "sacrifice". A null id gives false.
 */
package com.taldanex.reliquary.effect;

import net.minecraft.world.damagesource.DamageSource;

public final class Sacrifice {
    private Sacrifice() {
    }

    /** A sacrifice costs the user their own health through the mod's sacrifice damage type. */
    public static boolean isSelfDamage(DamageSource source) {
        return "sacrifice".equals(HolyLightEffect.typeId(source));
    }
}
