/*
 * Exercises the Hex Seal covenant on zombies placed around the player. It covers marks from a
 * melee proc or a cone cast, damage raised on marked targets, a share of that damage moved to
 * other marked mobs one tick later, and a mark spreading when a marked mob dies. HexSeal provides
 * hooks that force the proc roll, apply marks directly and count pending transfers, so each rule
 * can be tested without randomness. The forced proc is reset to null after every test so that one
 * test's forcing never reaches another.
 */
package com.taldanex.reliquary.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Hex Seal. */
class HexSealTest extends ReliquaryTestHost {

    @BeforeEach
    void wearSeal() {
        setFlag(PlayerFlags.DEMON);
        assertTrue(wearCovenant(TaldanexReliquary.HEX_SEAL));
        tick(1);
    }

    @AfterEach
    void unforce() {
        HexSeal.setForcedProcForTest(null);
    }

    private void hit(LivingEntity victim, float amount) {
        victim.m_6469_(level.m_269111_().m_269425_(), amount);
    }

    @Test
    void procAndCastMarkRaisedHitTransfersOnceAndDeathSpreads() {
        HexSeal.setForcedProcForTest(true);
        Monster a = zombie(0, 0, 3);
        Monster b = zombie(3, 0, 0);
        Monster c = zombie(0, 0, 5);
        player.attack(a);
        assertTrue(HexSeal.marked(a));
        player.setRot(-90.0F, 0.0F); // facing +x, towards b only
        // The key press casts during the next tick. It marks b, which is inside the cone, but not
        // c, which lies at right angles to the facing.
        KeyMapping.ALL.get(0).press();
        tick(1);
        assertTrue(HexSeal.marked(b));
        assertFalse(HexSeal.marked(c));

        float aHealth = a.m_21223_();
        // An 8 damage hit on marked b is raised by 25 percent to 10. The health of a only changes
        // on the following tick, when the queued share arrives.
        b.m_6469_(level.m_269111_().playerAttack(player), 8.0F);
        assertEquals(10.0F, b.m_21223_(), 1e-4); // raised by 25 percent
        assertEquals(aHealth, a.m_21223_());
        tick(1);
        assertEquals(aHealth - 4.0F, a.m_21223_(), 1e-4); // 40 percent of 10, not raised
        tick(1);
        assertEquals(10.0F, b.m_21223_(), 1e-4); // not passed back

        // Killing a spreads half of its remaining mark time to c, which was not marked before.
        int left = HexSeal.remainingTicks(a);
        hit(a, 100.0F);
        assertTrue(a.m_21224_());
        assertEquals(left / 2, HexSeal.remainingTicks(c));
    }

    @Test
    void castConeKeepsRangeAndAngle() {
        // With a 90 degree cone, each side spans 45 degrees. (3.5, 0, 5) is about 35 degrees off
        // +z and inside. (5.5, 0, 5) is about 48 degrees off and outside. (0, 0, 8.5) is beyond
        // range 8, and (0, 0, -5) is behind the player.
        List<Monster> inside = List.of(zombie(0, 0, 5), zombie(3.5, 0, 5));
        List<Monster> outside = List.of(zombie(5.5, 0, 5), zombie(0, 0, 8.5), zombie(0, 0, -5));
        assertTrue(HexSeal.activate(player)); // yaw 0 faces +z; 90 degree cone, range 8
        inside.forEach(m -> assertTrue(HexSeal.marked(m)));
        outside.forEach(m -> assertFalse(HexSeal.marked(m)));
        BloodDebtAltarTest.cfg("hex_seal.cast_angle_degrees", 720.0); // clamped to 360: all around
        HexSeal.activate(player);
        // With the cone all around, only range matters. (5.5, 0, 5) is about 7.4 away and (0, 0,
        // -5) is 5 away, both within 8, while (0, 0, 8.5) stays out.
        assertTrue(HexSeal.marked(outside.get(0)));
        assertTrue(HexSeal.marked(outside.get(2)));
        assertFalse(HexSeal.marked(outside.get(1)));
    }

    @Test
    void procRollFollowsTheConfiguredChance() {
        Monster a = zombie(0, 0, 2);
        // At 0 percent the hit leaves no mark. At 100 percent the second hit marks the mob for 100
        // ticks.
        BloodDebtAltarTest.cfg("hex_seal.proc_chance_percent", 0.0);
        a.m_6469_(level.m_269111_().playerAttack(player), 1.0F);
        assertFalse(HexSeal.marked(a));
        BloodDebtAltarTest.cfg("hex_seal.proc_chance_percent", 100.0);
        tick(20);
        a.m_6469_(level.m_269111_().playerAttack(player), 1.0F);
        assertEquals(100, HexSeal.remainingTicks(a));
    }

    @Test
    void eachSiblingTakesOnlyTheStrongestTransferWithinRadiusAndNoPlayers() {
        Monster a = zombie(1, 0, 0);
        Monster b = zombie(2, 0, 0);
        Monster c = zombie(3, 0, 0);
        Monster far = zombie(9, 0, 0);
        // Marks all five, player included, for 200 ticks.
        for (LivingEntity e : List.of(a, b, c, far, player)) {
            HexSeal.applyMarkForTest(e, 200);
        }
        hit(a, 8.0F); // 10 taken, 4 to pass on
        hit(b, 4.0F); // 5 taken, 2 to pass on
        tick(1);
        // After one tick, a has 20 - 10 - 2 = 8 and b has 20 - 5 - 4 = 11. c could receive both 4
        // and 2 but takes only the larger 4, ending at 16. The mob 9 blocks away and the player
        // are untouched.
        assertEquals(8.0F, a.m_21223_(), 1e-4);
        assertEquals(11.0F, b.m_21223_(), 1e-4);
        assertEquals(16.0F, c.m_21223_(), 1e-4);
        assertEquals(20.0F, far.m_21223_());
        assertEquals(20.0F, player.m_21223_());
        // Two more ticks change nothing and the queue is empty, so each transfer runs once.
        tick(2);
        assertEquals(16.0F, c.m_21223_(), 1e-4);
        assertEquals(0, HexSeal.pendingTransferCountForTest());
    }

    @Test
    void deathSpreadsHalfOfALongMarkToNearbyNonPlayersKeepingLongerMarks() {
        // A 39-tick mark spreads nothing. A 200-tick mark gives 100 ticks to a mob 3 blocks away,
        // keeps a longer 300-tick mark as it is, and skips the mob 5 blocks away and the player.
        Monster shortMark = zombie(0, 0, 20);
        Monster nearShort = zombie(2, 0, 20);
        HexSeal.applyMarkForTest(shortMark, 39);
        hit(shortMark, 100.0F);
        assertFalse(HexSeal.marked(nearShort));

        Monster dead = zombie(0, 0, 3);
        Monster near = zombie(0, 0, 6);
        Monster longer = zombie(2, 0, 3);
        Monster far = zombie(0, 0, 8);
        HexSeal.applyMarkForTest(dead, 200);
        HexSeal.applyMarkForTest(longer, 300);
        hit(dead, 100.0F);
        assertEquals(100, HexSeal.remainingTicks(near));
        assertEquals(300, HexSeal.remainingTicks(longer));
        assertFalse(HexSeal.marked(far));
        assertFalse(HexSeal.marked(player));
    }
}
