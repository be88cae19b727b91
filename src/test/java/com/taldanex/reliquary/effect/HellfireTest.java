/*
 * Drives Abyss Lord hits against a sturdy zombie and checks the hellfire state: its level, the
 * armour it removes, the burn every second, the demonic brand, the link with Abaddon and expiry. A
 * static listener on the Forge event bus records the amount of every hurt event whose damage type
 * key is the mod's hellfire id. This gives the tests a log of burns that does not depend on health
 * changes.
 */
package com.taldanex.reliquary.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Abyss Lord hits stack hellfire; it lowers armour, burns, brands and expires. */
class HellfireTest extends ReliquaryTestHost {
    /** Amounts of the hellfire hits seen by LivingHurtEvent. */
    private static final List<Float> BURNS = new ArrayList<>();

    static {
        // The listener is registered at LOWEST priority, so the logged amount is the one left
        // after every other listener has run. It is never removed, so the setup clears BURNS
        // instead.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingHurtEvent.class, event -> {
            // A source whose damage type holder has no resource key maps to false and is not
            // logged.
            if (event.getSource().m_269150_().m_203543_().map(k -> k.m_135782_().equals(TaldanexReliquary.id("hellfire")))
                    .orElse(false)) {
                BURNS.add(event.getAmount());
            }
        });
    }

    private Monster mob;

    @BeforeEach
    void abyssLordWearer() {
        BURNS.clear();
        wear("charm", TaldanexReliquary.ABYSS_LORD);
        tick(1);
        mob = zombie(1, 0, 0);
        mob.m_21051_(Attributes.f_22284_).setBaseValue(10.0);
        mob.m_21051_(Attributes.f_22276_).setBaseValue(1000.0);
        mob.m_21153_(1000.0F);
    }

    /**
     * f_19802_ is zeroed before each attack, so each pass of the loop adds its own stack, as the
     * level asserts show.
     */
    private void hit(LivingEntity target, int times) {
        for (int i = 0; i < times; i++) {
            target.f_19802_ = 0;
            player.attack(target);
        }
    }

    @Test
    void hitAddsHellfireThatLowersArmourBurnsEverySecondBrandsAndExpires() {
        // One stack costs one point of armour, taking it from 10 to 9.
        hit(mob, 1);
        assertEquals(1, HellfireState.level(mob));
        assertEquals(9, mob.m_21230_());
        assertTrue(mob.m_21023_(TaldanexReliquary.HELLFIRE.get()));
        // No burn lands in the first 20 ticks. The first lands on tick 21 and brands the mob.
        tick(20);
        assertTrue(BURNS.isEmpty());
        tick(1);
        assertEquals(List.of(1.0F), BURNS);
        assertTrue(TimedMarkerState.hasDemonicBrand(mob));
        assertTrue(mob.m_21023_(TaldanexReliquary.DEMONIC_BRAND.get()));
        // Another 80 ticks bring four more burns, five in all, and level 1 is still reported on
        // the last of them. One tick later the state, its armour modifier and the effect are gone,
        // and armour is back at 10.
        tick(80);
        assertEquals(5, BURNS.size(), "one burn per second while active, expiry tick included");
        assertEquals(1, HellfireState.level(mob));
        tick(1);
        assertEquals(0, HellfireState.level(mob));
        assertFalse(HellfireState.hasArmorModifier(mob));
        assertEquals(10, mob.m_21230_());
        assertFalse(mob.m_21023_(TaldanexReliquary.HELLFIRE.get()));
    }

    @Test
    void stacksCapAndScaleArmourAndDamageOnlyEnabledAbyssLordBurns() {
        // With Abyss Lord disabled, hits still stack and lower armour, but no burn or brand
        // follows.
        BetrayalTest.set("hellfire.enable_abyss_lord", false);
        hit(mob, 3);
        assertEquals(3, HellfireState.level(mob));
        assertEquals(7, mob.m_21230_());
        tick(21);
        assertTrue(BURNS.isEmpty(), "no damage while Abyss Lord is disabled");
        assertFalse(TimedMarkerState.hasDemonicBrand(mob));
        assertEquals(7, mob.m_21230_(), "armour modifier replaced, not stacked");

        BetrayalTest.set("hellfire.enable_abyss_lord", true);
        // Four more hits reach only level 5, so the level caps there and armour is 10 minus 5. The
        // burn amount equals the level.
        hit(mob, 4);
        assertEquals(5, HellfireState.level(mob));
        assertEquals(5, mob.m_21230_());
        tick(21);
        assertEquals(List.of(5.0F), BURNS);
        // A mob hitting the player leaves the player at level 0, so the state starts only from the
        // wearer's hits.
        player.m_6469_(level.m_269111_().mobAttack(mob), 1.0F);
        assertEquals(0, HellfireState.level(player), "only the Abyss Lord wearer's hits start it");
    }

    @Test
    void atMaxLevelLinkedWithAbaddonResistanceIsHalvedEachSecond() {
        // The f_19606_ effect at amplifier 3 should be left alone when the attacker holds no
        // Abaddon.
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 1000, 3));
        hit(mob, 5);
        tick(21);
        assertEquals(3, mob.m_21124_(MobEffects.f_19606_).m_19564_(), "not linked");

        Monster linked = zombie(2, 0, 0);
        linked.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 1000, 3));
        // Putting Abaddon in the first inventory slot links the wearer. At level 4 nothing
        // changes. At level 5, amplifier 3 is halved to amplifier 1, and one second later it drops
        // to amplifier 0.
        player.m_150109_().f_35974_.set(0, stack(TaldanexReliquary.ABADDON));
        hit(linked, 4);
        tick(21);
        assertEquals(3, linked.m_21124_(MobEffects.f_19606_).m_19564_(), "below the maximum");
        hit(linked, 1);
        tick(21);
        assertEquals(1, linked.m_21124_(MobEffects.f_19606_).m_19564_(), "level 4 halved to 2");
        tick(20);
        assertEquals(0, linked.m_21124_(MobEffects.f_19606_).m_19564_(), "then to 1");
    }
}
