/*
 * Classifies damage by the path of its damage type key. typeId extracts the path when the key is
 * in this mod's namespace. Each predicate then tests that string against a fixed set, a single id,
 * a prefix or the SacredVerdict constants.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;

import java.util.Set;

import net.minecraft.world.damagesource.DamageSource;

/** Sorts damage sources by this mod's damage types. */
public final class HolyLightEffect {
    /**
     * Membership tests use exact paths, so a new divine type counts only once it is added here.
     */
    private static final Set<String> DIVINE =
            Set.of("holy_light", "golden_razor", "revelation_light", "salvation");
    private static final Set<String> COVENANT = Set.of("divine_intervention_reflect",
            "sacred_verdict", "sacred_verdict_empowered", "sacred_verdict_bonus", "hex_transfer",
            "blood_debt", "life_death_failure");

    private HolyLightEffect() {
    }

    /** The damage type's path when the type is in this mod's namespace, otherwise empty. */
    public static String typeId(DamageSource source) {
        // A type with no key or from another namespace yields an empty result, which matches
        // neither set nor any fixed id or prefix, so every predicate below is false for it.
        return source.m_269150_().m_203543_()
                .filter(key -> TaldanexReliquary.NAMESPACE.equals(key.m_135782_().m_135827_()))
                .map(key -> key.m_135782_().m_135815_())
                .orElse("");
    }

    public static boolean isDivine(DamageSource source) {
        return DIVINE.contains(typeId(source));
    }

    public static boolean isGoldenRazor(DamageSource source) {
        return "golden_razor".equals(typeId(source));
    }

    /** Damage dealt by a covenant's own effect, which other covenants must not act on again. */
    public static boolean isCovenantEffect(DamageSource source) {
        return COVENANT.contains(typeId(source));
    }

    public static boolean isSacredVerdictDamage(DamageSource source) {
        // The prefix catches sacred_verdict, sacred_verdict_empowered and sacred_verdict_bonus
        // alike; isFixedDamageWithoutBonus narrows this by comparing against SacredVerdict's cast
        // and bonus constants.
        return typeId(source).startsWith("sacred_verdict");
    }

    /**
     * Sacred Verdict's plain cast and its bonus deal an exact amount that damage raised in
     * LivingHurtEvent must not lift; the empowered cast takes multipliers.
     */
    public static boolean isFixedDamageWithoutBonus(DamageSource source) {
        String id = typeId(source);
        return id.equals(SacredVerdict.CAST_DAMAGE_TYPE)
                || id.equals(SacredVerdict.BONUS_DAMAGE_TYPE);
    }
}
