/*
 * Tests Divine Intervention's barrier, set in front of the angel player when the covenant key is
 * pressed. Projectiles crossing it are removed when shot by others and boosted when shot by the
 * owner. Explosions do not hurt what it shelters, and damage taken by the player reflects a share
 * back to its attacker. A listener records each reflect hit by damage type id. Test hooks expose
 * the barrier basis and its segment-crossing check for pure geometry cases.
 */
package com.taldanex.reliquary.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Curios;

/** Divine Intervention's barrier, projectile rules, explosion shelter and reflect. */
class DivineInterventionTest extends ReliquaryTestHost {
    /** Reflect damage landed, as {entity, amount}, seen at LivingDamageEvent. */
    private static final List<Object[]> REFLECTED = new ArrayList<>();

    @BeforeAll
    static void listen() {
        // Registered once for the class. LOWEST priority means the recorded amount is the one left
        // after the other listeners have run.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDamageEvent.class, e -> {
            if (HolyLightEffect.typeId(e.getSource()).equals("divine_intervention_reflect")) {
                REFLECTED.add(new Object[] {e.getEntity(), e.getAmount()});
            }
        });
    }

    @BeforeEach
    void wearAndFaceSouth() {
        // The static list is shared by all tests, so it is emptied before each one.
        REFLECTED.clear();
        setFlag(PlayerFlags.ANGEL);
        assertTrue(wearCovenant(TaldanexReliquary.DIVINE_INTERVENTION));
        tick(1);
    }

    /** Barrier at z = 2, x in [-2, 2], y in [-0.6, 2.4] for the player at the origin looking +z. */
    private void castByKey() {
        KeyMapping.ALL.get(0).press();
        tick(1);
        assertEquals(1, DivineIntervention.barrierCount());
    }

    /**
     * An arrow owned by the given entity at (x, y, z), moving only along z at dz.
     */
    private AbstractArrow arrow(Entity owner, double x, double y, double z, double dz) {
        AbstractArrow arrow = new AbstractArrow(EntityType.ARROW, level);
        arrow.setOwner(owner);
        arrow.setPos(x, y, z);
        arrow.m_20334_(0, 0, dz);
        level.m_7967_(arrow);
        return arrow;
    }

    @Test
    void barrierStopsMobShotsBoostsOwnShotsShieldsFromExplosionAndReflects() {
        castByKey();
        Monster archer = zombie(0, 0, 8);
        // The mob arrow at z 2.5 heading -z crosses the barrier plane z = 2 on the next tick and
        // is removed. The player's arrow at 1.5 heading +z crosses it and survives.
        AbstractArrow mobShot = arrow(archer, 0, 1, 2.5, -1);
        AbstractArrow ownShot = arrow(player, 1, 1, 1.5, 1);
        tick(1);
        assertFalse(mobShot.m_6084_());
        assertTrue(ownShot.m_6084_());

        Monster target = zombie(0, 0, 12);
        // The boosted arrow deals 6 from a base of 4, a factor of 1.5: 20 - 6 = 14.
        target.m_6469_(level.m_269111_().arrow(ownShot, player), 4);
        assertEquals(14, target.m_21223_(), 1e-4);

        Monster sheltered = zombie(0, 0, 1);
        Monster exposed = zombie(3, 0, 4);
        BlockPos behind = new BlockPos(0, 1, 0);
        BlockPos open = new BlockPos(2, 1, 4);
        level.setBlock(behind, new Block().m_49966_());
        level.setBlock(open, new Block().m_49966_());
        // A power-4 explosion at (0, 1, 4) beyond the barrier. The zombie at z 1 and the player
        // behind the barrier take nothing, while the zombie at x 3, outside the barrier's x range
        // of -2 to 2, is hurt. The block behind the barrier is kept and the open one is destroyed.
        level.explode(null, 0, 1, 4, 4);
        assertEquals(20, sheltered.m_21223_());
        assertEquals(20, player.m_21223_());
        assertTrue(exposed.m_21223_() < 20);
        assertTrue(level.m_8055_(behind) != net.minecraft.world.level.Level.AIR);
        assertTrue(level.m_8055_(open) == net.minecraft.world.level.Level.AIR);

        Monster attacker = zombie(0, 0, -1);
        // A melee hit from behind the player is not blocked: the full 8 is taken, 20 - 8 = 12. A
        // quarter of it, 2, goes back to the attacker: 20 - 2 = 18.
        player.m_6469_(level.m_269111_().mobAttack(attacker), 8);
        assertEquals(12, player.m_21223_(), 1e-4);
        assertEquals(18, attacker.m_21223_(), 1e-4);
        assertEquals(1, REFLECTED.size());
        assertEquals(attacker, REFLECTED.get(0)[0]);
    }

    @Test
    void barrierGeometryTiltsWithViewAndCountsEdges() {
        // Looking straight down with 90 as the second argument: the first basis vector equals the
        // view, all three are unit length, and the other two are perpendicular.
        Vec3[] down = DivineIntervention.barrierBasisForTest(new Vec3(0, -1, 0), 90);
        assertEquals(0, down[0].m_82557_(new Vec3(0, -1, 0)), 1e-9);
        for (Vec3 axis : down) {
            assertEquals(1, axis.m_82556_(), 1e-6);
        }
        assertEquals(0, down[1].m_82526_(down[2]), 1e-6);
        // The tilted view (0, -0.6, 0.8) is already unit length and becomes the first basis
        // vector.
        Vec3 look = new Vec3(0, -0.6, 0.8);
        Vec3[] tilted = DivineIntervention.barrierBasisForTest(look, 0);
        assertEquals(0, tilted[0].m_82557_(look), 1e-6);

        Vec3 c = Vec3.f_82478_;
        Vec3 n = new Vec3(0, 0, 1);
        Vec3 r = new Vec3(-1, 0, 0);
        Vec3 u = new Vec3(0, 1, 0);
        // A plane through the origin with normal +z and half extents 2 and 1.5. A segment through
        // the corner (2, 1.5) hits, so the edges count; at x 2.01 it misses.
        assertTrue(DivineIntervention.barrierSegmentHitsForTest(c, n, r, u, 2, 1.5,
                new Vec3(2, 1.5, -1), new Vec3(2, 1.5, 1)));
        assertFalse(DivineIntervention.barrierSegmentHitsForTest(c, n, r, u, 2, 1.5,
                new Vec3(2.01, 0, -1), new Vec3(2.01, 0, 1)));
        // A segment ending exactly on the plane hits. One stopping at z -0.1 does not reach it,
        // and one lying in the plane does not cross it.
        assertTrue(DivineIntervention.barrierSegmentHitsForTest(c, n, r, u, 2, 1.5,
                new Vec3(0, 0, -1), Vec3.f_82478_));
        assertFalse(DivineIntervention.barrierSegmentHitsForTest(c, n, r, u, 2, 1.5,
                new Vec3(0, 0, -1), new Vec3(0, 0, -0.1)));
        assertFalse(DivineIntervention.barrierSegmentHitsForTest(c, n, r, u, 2, 1.5,
                new Vec3(-1, 0, 0), new Vec3(1, 0, 0)));
    }

    @Test
    @SuppressWarnings("unchecked")
    void barrierCatchesEarlierShotsIsReplacedExpiresAndLeavesOnUnequip() {
        ((ForgeConfigSpec.ConfigValue<Object>) ReliquaryConfig.SPEC.values()
                .get("divine_intervention.barrier_ticks")).set(5);
        Monster archer = zombie(0, 0, 8);
        // An arrow at rest 4.5 in front, spawned before any barrier exists.
        AbstractArrow early = arrow(archer, 0, 1, 4.5, 0);
        assertTrue(DivineIntervention.activate(player));
        // A second activation replaces the first, leaving one barrier.
        assertTrue(DivineIntervention.activate(player));
        assertEquals(1, DivineIntervention.barrierCount());
        // The arrow is set moving only now. Within three ticks it passes z 2 and is caught, so
        // arrows that existed before the barrier are checked too.
        early.m_20334_(0, 0, -1);
        tick(3);
        assertFalse(early.m_6084_());

        // Activated at tick 1 with 5 ticks: still there on tick 6, gone on tick 7.
        tick(2);
        AbstractArrow onEnd = arrow(archer, 0, 1, 2.5, -1);
        tick(1);
        assertFalse(onEnd.m_6084_());
        AbstractArrow late = arrow(archer, 0, 1, 2.5, -1);
        tick(1);
        assertTrue(late.m_6084_());
        assertEquals(0, DivineIntervention.barrierCount());

        assertTrue(DivineIntervention.activate(player));
        // Unequipping the covenant removes the active barrier at once.
        Curios.unequip(player, "covenant", 0);
        assertEquals(0, DivineIntervention.barrierCount());
    }

    @Test
    void boostsCompoundPerCrossing() {
        castByKey();
        AbstractArrow shot = arrow(player, 0, 1, 1.5, 1);
        tick(1);
        // The arrow is sent back through the barrier. Each crossing adds one boost and the damage
        // multiplies per boost: 4 × 1.5 × 1.5 = 9.
        shot.m_20334_(0, 0, -1);
        tick(1);
        assertEquals(2, shot.getPersistentData().m_128451_(DivineIntervention.PROJECTILE_BOOST_TAG));
        Monster target = zombie(0, 0, 12);
        target.m_6469_(level.m_269111_().arrow(shot, player), 4);
        assertEquals(20 - 9, target.m_21223_(), 1e-4);
    }

    @Test
    void reflectUsesArmouredAmountAndSkipsCovenantSelfAndSourcelessDamage() {
        Monster attacker = zombie(0, 0, -1);
        // Three hits that must not reflect: one with no attacker, one of the hex_transfer damage
        // type, and the player's own attack.
        player.m_6469_(level.m_269111_().m_269425_(), 2);
        player.f_19802_ = 0;
        player.m_6469_(level.m_269111_().source(
                net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_268580_,
                        TaldanexReliquary.id("hex_transfer")), attacker, attacker), 2);
        player.f_19802_ = 0;
        player.m_6469_(level.m_269111_().mobAttack(player), 2);
        assertTrue(REFLECTED.isEmpty());

        // Armor 10 turns 8 into 6.08 before absorption; the reflect is 25 % of that.
        player.m_21051_(Attributes.f_22284_).setBaseValue(10);
        // Absorption 4 lowers the health lost but not the reflect, which uses the armoured amount.
        player.m_7911_(4);
        player.f_19802_ = 0;
        // The arrow belongs to the attacker, so the reflect lands on it: 0.25 × 6.08 = 1.52.
        AbstractArrow shot = arrow(attacker, 0, 1, -1, 0);
        player.m_6469_(level.m_269111_().arrow(shot, attacker), 8);
        assertEquals(1, REFLECTED.size());
        assertEquals(attacker, REFLECTED.get(0)[0]);
        assertEquals(1.52F, (Float) REFLECTED.get(0)[1], 1e-3);
        assertEquals(20 - 1.52F, attacker.m_21223_(), 1e-3);
    }
}
