/*
 * Checks that damage the mod deals itself, here the Divine Intervention reflect, is topped up when
 * resistance, armour or absorption would have cut it short. Each test starts with the player
 * flagged angel and wearing the covenant, and hitWearerBy hits that wearer for 8 so the reflect
 * lands on the attacker. The later tests call the pure helpers TrueDamageLimits.resolveIntended
 * and shouldTopUp and DamageEstimate directly with fixed numbers, so their expected values can be
 * traced by hand.
 */
package com.taldanex.reliquary.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod's own damage (here Divine Intervention's reflect) is topped up past armour and resistance. */
class TrueDamageLimitsTest extends ReliquaryTestHost {

    @BeforeEach
    void wearDivineIntervention() {
        // The flag must be set before equipping, because wearCovenant refuses a gated covenant to
        // a player outside its faction.
        setFlag(PlayerFlags.ANGEL);
        assertTrue(wearCovenant(TaldanexReliquary.DIVINE_INTERVENTION));
        tick(1);
    }

    /**
     * The tests rely on this effect, lasting 400 ticks at amplifier 4, to stop the reflect's
     * ordinary damage, so any health the attacker loses comes from the top-up alone.
     */
    private static void resist(LivingEntity entity) {
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 4));
    }

    /** Flips a boolean setting from its default. */
    private static void flip(String key) {
        // The key must name a boolean entry of ReliquaryConfig.SPEC or the cast fails; the flipped
        // value is not restored here.
        var value = (ForgeConfigSpec.BooleanValue) ReliquaryConfig.SPEC.values().get(key);
        value.set(!value.get());
    }

    /**
     * Zeroing f_19802_ on both sides and refilling the wearer to 20 makes every call land as a
     * fresh hit. With the 25% reflect, an 8-point hit leaves the attacker owed 2.
     */
    private void hitWearerBy(LivingEntity attacker) {
        player.f_19802_ = 0;
        player.m_21153_(20.0F);
        attacker.f_19802_ = 0;
        player.m_6469_(level.m_269111_().mobAttack(attacker), 8.0F);
    }

    @Test
    void reflectBlockedByResistanceIsTakenFromAbsorptionThenHealth() {
        Monster zombie = zombie(2, 0, 0);
        resist(zombie);
        zombie.m_7911_(1.0F);
        // System.err is captured to read the top-up log line, and the finally block restores it
        // even if the hit throws, so later output is not swallowed by the buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            hitWearerBy(zombie);
        } finally {
            System.setErr(err);
        }
        // The 2 owed is taken from absorption first, 1 to 0, and only the remaining 1 from health,
        // 20 to 19.
        assertEquals(0.0F, zombie.m_6103_());
        assertEquals(19.0F, zombie.m_21223_(), 1.0E-4F, "25% of 8 = 2: 1 absorption + 1 health");
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("补 2.0（"), "the log reports both parts: " + log);

        // With 1 health left, the next 2-point top-up would go below zero; health stops at 0 and
        // the zombie must count as dead, not linger alive at zero.
        zombie.m_21153_(1.0F);
        hitWearerBy(zombie);
        assertEquals(0.0F, zombie.m_21223_());
        assertTrue(zombie.isDead(), "a top-up to 0 health kills");
    }

    @Test
    void playersAndDisabledSettingAreLeftAlone() {
        ServerPlayer other = new ServerPlayer(level, UUID.randomUUID(), "Other");
        level.m_7967_(other);
        resist(other);
        hitWearerBy(other);
        // The second player is left at 20 by default; once true_damage.limit_affects_players is
        // flipped, the same hit costs it the full 2.
        assertEquals(20.0F, other.m_21223_(), "players are not topped up by default");
        flip("true_damage.limit_affects_players");
        hitWearerBy(other);
        assertEquals(18.0F, other.m_21223_(), 1.0E-4F);

        Monster zombie = zombie(2, 0, 0);
        resist(zombie);
        // Flipping true_damage.ignores_damage_limits turns the top-up off for mobs as well, so the
        // resisted zombie keeps all 20.
        flip("true_damage.ignores_damage_limits");
        hitWearerBy(zombie);
        assertEquals(20.0F, zombie.m_21223_());
    }

    @Test
    void intendedAmountAndShortfallRules() {
        // The larger amount wins, 12 over 8 and 8 over 5, and passing false returns the first
        // amount whatever the second is.
        assertEquals(12.0F, TrueDamageLimits.resolveIntended(8.0F, 12.0F));
        assertEquals(8.0F, TrueDamageLimits.resolveIntended(8.0F, 5.0F));
        assertEquals(8.0F, TrueDamageLimits.resolveIntended(8.0F, 12.0F, false));
        // A shortfall of 0.02 (10 intended, 9.98 dealt) tops up, but 0.005 is treated as rounding
        // noise; a miss, a negative dealt amount, or nothing intended never does.
        assertTrue(TrueDamageLimits.shouldTopUp(true, 10.0F, 9.98F, false, true, false));
        assertFalse(TrueDamageLimits.shouldTopUp(true, 10.0F, 9.995F, false, true, false), "rounding noise");
        assertFalse(TrueDamageLimits.shouldTopUp(false, 10.0F, 0.0F, false, true, false), "missed");
        assertFalse(TrueDamageLimits.shouldTopUp(true, 10.0F, -1.0F, false, true, false));
        assertFalse(TrueDamageLimits.shouldTopUp(true, 0.0F, -1.0F, false, true, false));
    }

    @Test
    void estimateFollowsArmourResistanceAndAbsorption() {
        Monster zombie = zombie(2, 0, 0);
        // The expected 6.4 is 10 reduced by a fifth twice: to 8 by the 10-point attribute, then to
        // 6.4 by the amplifier-0 effect. With 4 absorption, the health part is 6.4 − 4 = 2.4, and
        // negative damage estimates to 0.
        zombie.m_21051_(Attributes.f_22284_).setBaseValue(10.0);
        zombie.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 0));
        var source = level.m_269111_().playerAttack(player);
        assertEquals(6.4F, DamageEstimate.beforeAbsorption(zombie, source, 10.0F), 1.0E-4F);
        assertEquals(2.4F, DamageEstimate.healthPart(zombie, source, 10.0F, 4.0F), 1.0E-4F);
        assertEquals(0.0F, DamageEstimate.beforeAbsorption(zombie, source, -1.0F));
    }
}
