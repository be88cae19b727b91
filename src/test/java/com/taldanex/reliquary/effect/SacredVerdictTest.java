/*
 * Tests Sacred Verdict. A cast by the first key mapping strikes and marks mobs around the
 * looked-at point, and a melee proc marks a target for later hits. A hit on a marked target brings
 * bonus damage on the next tick, sized as the smaller of 10 percent of the target's health pool
 * and 50 percent of the player's, then locked for a few ticks. Bow arrows only count once drawn
 * for 20 ticks, tracked by a tag in the arrow's persistent data, and a marker effect follows the
 * mark's lifetime. Setup forces the proc off, so only tests that force it on see procs.
 */
package com.taldanex.reliquary.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Sacred Verdict's marks, bonus damage, procs, cast, bow readiness and marker effect. */
class SacredVerdictTest extends ReliquaryTestHost {
    /**
     * Read from the registry in setup, so every test can compare the effects on mobs against this
     * instance.
     */
    private MobEffect marker;

    @BeforeEach
    void wear() {
        setFlag(PlayerFlags.ANGEL);
        assertTrue(wearCovenant(TaldanexReliquary.SACRED_VERDICT));
        marker = TaldanexReliquary.SACRED_VERDICT_EFFECT.get();
        SacredVerdict.setForcedProcForTest(false);
        tick(1);
    }

    /**
     * The key press is handled during the following tick, so one tick completes the cast.
     */
    private void castByKey() {
        KeyMapping.ALL.get(0).press();
        tick(1);
    }

    @Test
    void castMarksAndAFullyDrawnShotBringsTheBonusOnTheNextTick() {
        Monster target = zombie(0, 0, 5);
        castByKey();
        // The cast deals 6, from 20 to 14, and marks the target with the marker effect.
        assertEquals(14, target.m_21223_(), 1e-4);
        assertTrue(SacredVerdict.marked(target));
        assertTrue(target.m_21023_(marker));

        // Holding a bow in use for 20 ticks makes the next arrow eligible. Its hit of 1 takes 14
        // to 13, and the bonus of 2 lands one tick later.
        player.setItemInHand(true, new ItemStack(new BowItem(new Item.Properties())));
        player.startUsingItem(true);
        tick(20);
        target.m_6469_(level.m_269111_().arrow(shoot(), player), 1);
        assertEquals(13, target.m_21223_(), 1e-4);
        tick(1);
        // min(10 % of the target's 20, 50 % of the player's 20) = 2
        assertEquals(11, target.m_21223_(), 1e-4);
    }

    @Test
    void procMarksOnlyForLaterHits() {
        Monster target = zombie(0, 0, 2);
        SacredVerdict.setForcedProcForTest(true);
        tick(10);
        // The forced proc on this hit only marks: the 1 damage lands with no bonus, taking 20 to
        // 19.
        player.attack(target);
        tick(1);
        assertEquals(19, target.m_21223_(), 1e-4);
        assertTrue(SacredVerdict.marked(target));
        assertTrue(target.m_21023_(marker));
    }

    @Test
    void bonusTakesTheSmallerShareAndLocksForFiveTicks() {
        // With 300 health, 10 percent is 30, so the player's side, 10, is the smaller share.
        Monster giant = zombie(0, 0, 2);
        giant.m_21051_(Attributes.f_22276_).setBaseValue(300);
        giant.m_21153_(300);
        SacredVerdict.applyMarkForTest(giant, 100);
        tick(10);
        player.attack(giant);
        tick(1);
        // min(10 % of 300, 50 % of 20) = 10
        assertEquals(300 - 1 - 10, giant.m_21223_(), 1e-4);

        // A confirmed hit fed one tick after the bonus is suppressed and counted, leaving 289. A
        // confirm made after the five-tick lock has passed takes another 10, leaving 279.
        SacredVerdict.confirmForTest(player, giant, level.m_269111_().playerAttack(player), true);
        tick(1);
        assertEquals(289, giant.m_21223_(), 1e-4);
        assertEquals(1, SacredVerdict.suppressedBonusCountForTest());
        tick(3);
        SacredVerdict.confirmForTest(player, giant, level.m_269111_().playerAttack(player), true);
        tick(1);
        assertEquals(279, giant.m_21223_(), 1e-4);
    }

    @Test
    void castNeedsATargetAndStrikesEverythingAroundThePoint() {
        // Looking straight up finds no target, so the cast only sends a message and sets no
        // cooldown.
        player.setRot(0, -90);
        castByKey();
        assertEquals("No target to judge.", player.messages.get(player.messages.size() - 1).text().getString());
        assertEquals(0, PlayerFlags.oathCooldownUntil(player));

        player.setRot(0, 0);
        // Looking along +z strikes the mob 6 away and the one at (2.5, 0, 8), about 3.2 from it,
        // but not the one 12 away. The caster takes no damage, and the cooldown end moves into the
        // future.
        Monster looked = zombie(0, 0, 6);
        Monster beside = zombie(2.5, 0, 8);
        Monster far = zombie(0, 0, 12);
        castByKey();
        assertEquals(14, looked.m_21223_(), 1e-4);
        assertEquals(14, beside.m_21223_(), 1e-4);
        assertTrue(SacredVerdict.marked(beside));
        assertEquals(20, far.m_21223_());
        assertFalse(SacredVerdict.marked(far));
        assertEquals(20, player.m_21223_());
        assertTrue(PlayerFlags.oathCooldownUntil(player) > level.m_46467_());
    }

    @Test
    void bowShotsDrawnUnderTwentyTicksAreNotReady() {
        Monster target = zombie(0, 0, 6);
        SacredVerdict.applyMarkForTest(target, 200);
        player.setItemInHand(true, new ItemStack(new BowItem(new Item.Properties())));
        player.startUsingItem(true);
        tick(19);
        // An arrow loosed after 19 ticks of draw lacks the eligible tag, while one loosed after 20
        // has it. The marked target hit by the early arrow takes only the 1 damage.
        AbstractArrow early = shoot();
        tick(1);
        AbstractArrow drawn = shoot();
        assertFalse(early.getPersistentData().m_128471_(SacredVerdict.PROJECTILE_ELIGIBLE_TAG));
        assertTrue(drawn.getPersistentData().m_128471_(SacredVerdict.PROJECTILE_ELIGIBLE_TAG));

        target.m_6469_(level.m_269111_().arrow(early, player), 1);
        tick(1);
        assertEquals(19, target.m_21223_(), 1e-4);
    }

    /**
     * Creates an arrow owned by the player and adds it to the level. Tests hurt targets through an
     * arrow source that names it, not through flight.
     */
    private AbstractArrow shoot() {
        AbstractArrow arrow = new AbstractArrow(EntityType.ARROW, level);
        arrow.setOwner(player);
        level.m_7967_(arrow);
        return arrow;
    }

    @Test
    void markerEffectFollowsTheMark() {
        Monster target = zombie(0, 0, 3);
        // A shorter second mark does not cut the first, so the effect keeps 10 ticks. The mark
        // ends after 10 ticks, and the effect is gone one tick later.
        SacredVerdict.applyMarkForTest(target, 10);
        SacredVerdict.applyMarkForTest(target, 3);
        assertEquals(10, target.m_21124_(marker).m_19557_());
        tick(10);
        assertFalse(SacredVerdict.marked(target));
        tick(1);
        assertNull(target.m_21124_(marker));

        SacredVerdict.applyMarkForTest(target, 50);
        // Killing the target clears both the mark and the effect.
        target.m_6469_(level.m_269111_().m_269425_(), 100);
        assertFalse(SacredVerdict.marked(target));
        assertFalse(target.m_21023_(marker));

        // A marker effect on an unmarked mob is removed when that mob is added to the level.
        Monster stale = new Monster(EntityType.ZOMBIE, level);
        stale.m_7292_(new MobEffectInstance(marker, 100, 0));
        level.m_7967_(stale);
        assertFalse(stale.m_21023_(marker));
    }
}
