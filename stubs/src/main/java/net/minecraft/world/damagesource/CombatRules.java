// Stand-in for Minecraft's CombatRules: armor and protection reduction formulas.
package net.minecraft.world.damagesource;

import net.minecraft.util.Mth;

public final class CombatRules {
    private CombatRules() {}

    public static float m_19272_(float damage, float armor, float toughness) {
        float f = 2.0F + toughness / 4.0F;
        float f1 = Mth.m_14036_(armor - damage / f, armor * 0.2F, 20.0F);
        return damage * (1.0F - f1 / 25.0F);
    }

    public static float m_19269_(float damage, float protection) {
        return damage * (1.0F - Mth.m_14036_(protection, 0.0F, 20.0F) / 25.0F);
    }
}
