/*
 * Drives the Betrayal charm through server ticks and reads the chosen mob through
 * Betrayal.targetForTest. Every test starts with the player flagged as demon and the per-tick
 * chance at 100, so a taunt begins on the first eligible tick. The taunted mob is left with no
 * target while nearby plain monsters are turned onto it. The taunt ends on unequip, death,
 * removal, timeout, immunity or shield. Config values are changed mid-test through set, which
 * other effect tests reuse.
 */
package com.taldanex.reliquary.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Curios;

/** Betrayal taunts the nearest enemy and turns the others on it. */
class BetrayalTest extends ReliquaryTestHost {
    /**
     * This persistent-data flag keeps a mob from being taunted and from being redirected; when it
     * is put on a current attacker or target, it also undoes the redirect.
     */
    private static final String IMMUNE = "taldanex_threat:legendary_resistance_betrayal_immune";

    /**
     * Looks up the ConfigValue by its dotted key and sets it in place; the tests show the new
     * value taking effect on the next tick.
     */
    @SuppressWarnings("unchecked")
    static void set(String key, Object value) {
        ((ForgeConfigSpec.ConfigValue<Object>) ReliquaryConfig.SPEC.values().get(key)).set(value);
    }

    @BeforeEach
    void demonWithSureRoll() {
        setFlag(PlayerFlags.DEMON);
        set("betrayal.chance_per_tick", 100.0);
        tick(1);
    }

    private Mob taunted() {
        return Betrayal.targetForTest(player);
    }

    @Test
    void tauntsNearestEnemyRedirectsOthersAndEndsOnUnequipWithCooldown() {
        // The nearer zombie is chosen even though only the far one is targeting the player.
        Monster near = zombie(2, 0, 0);
        Monster far = zombie(6, 0, 0);
        far.m_6710_(player);
        assertTrue(wear("charm", TaldanexReliquary.BETRAYAL));
        tick(1);
        assertSame(near, taunted());
        // The far zombie leaves the player for the taunted one, while the taunted zombie itself is
        // left without a target.
        assertSame(near, far.m_5448_());
        assertNull(near.m_5448_());

        Curios.unequip(player, "charm", 0);
        tick(1);
        assertNull(taunted());
        wear("charm", TaldanexReliquary.BETRAYAL);
        // The cooldown is 600 ticks, 30 s at 20 ticks a second: there is still no taunt after 599
        // ticks and a new one on the 600th.
        tick(599);
        assertNull(taunted(), "30 s cooldown");
        tick(1);
        assertSame(near, taunted());
    }

    @Test
    void onlyDemonsWithEnoughPlainEnemiesInTheSphereStartATaunt() {
        wear("charm", TaldanexReliquary.BETRAYAL);
        Monster near = zombie(2, 0, 0);
        // sqrt(12² + 12²) ≈ 16.97, just past 16.
        zombie(12, 0, 12); // inside the box, outside the 16-block sphere
        // This zombie is closer than near, yet its shield value excludes it, so near stays the
        // nearest candidate.
        Monster shielded = zombie(1, 0, 0);
        shielded.getPersistentData().m_128347_("taldanex_threat:eximus_shield", 5.0);
        Monster immune = zombie(0, 0, 1);
        immune.getPersistentData().m_128379_(IMMUNE, true);
        // The pig is never counted or redirected.
        Mob pig = new Mob(EntityType.PIG, level);
        level.m_7967_(pig);
        tick(2);
        assertNull(taunted(), "one candidate is below min_enemies");

        Monster second = zombie(3, 0, 0);
        // Clearing the flag alone blocks the taunt, even with two candidates and a certain roll.
        player.getPersistentData().m_128379_(PlayerFlags.DEMON, false);
        tick(1);
        assertNull(taunted(), "not a demon");
        setFlag(PlayerFlags.DEMON);
        set("betrayal.chance_per_tick", 0.0);
        tick(1);
        assertNull(taunted(), "chance 0");
        set("betrayal.chance_per_tick", 100.0);
        tick(1);
        assertSame(near, taunted());
        assertSame(near, second.m_5448_());
        assertNull(shielded.m_5448_());
        assertNull(immune.m_5448_());
        assertNull(pig.m_5448_());
    }

    @Test
    void tauntEndsOnDeathRemovalOrTimeoutAndStartsTheCooldown() {
        set("betrayal.cooldown_seconds", 0);
        // A cooldown of 0 lets a new taunt start on the tick after one ends, so each way of ending
        // can be seen in turn.
        wear("charm", TaldanexReliquary.BETRAYAL);
        Monster a = zombie(2, 0, 0);
        Monster b = zombie(3, 0, 0);
        Monster c = zombie(4, 0, 0);
        zombie(5, 0, 0);
        tick(1);
        assertSame(a, taunted());
        // Lethal damage: the taunt is gone one tick later, and b is taken the tick after that.
        a.m_6469_(level.m_269111_().m_269425_(), 100.0F);
        tick(1);
        assertNull(taunted(), "target died");
        tick(1);
        assertSame(b, taunted());
        // Removed rather than killed; c replaces it within two ticks.
        b.m_146870_();
        tick(2);
        assertSame(c, taunted(), "removed target replaced");
        long until = Betrayal.tauntUntilForTest(player);
        // The taunt began on the previous tick and lasts 200 ticks, so it ends at now - 1 + 200.
        assertEquals(level.m_46467_() - 1 + 200, until);
        set("betrayal.cooldown_seconds", 30);
        // The cooldown is raised only after the taunt started, and the end of the taunt still uses
        // the new 30 s.
        tick((int) (until - level.m_46467_()));
        assertSame(c, taunted());
        tick(1);
        assertNull(taunted(), "time ran out");
        // The cooldown runs 600 ticks from the taunt's end time.
        assertEquals(until + 600, PlayerFlags.betrayalCooldownUntil(player));
    }

    @Test
    void legendaryImmuneAttackersAndTargetsGiveBackOldTargetsAShieldedTargetDoesNot() {
        set("betrayal.cooldown_seconds", 0);
        wear("charm", TaldanexReliquary.BETRAYAL);
        Monster target = zombie(2, 0, 0);
        Monster hunter = zombie(3, 0, 0);
        Monster idle = zombie(4, 0, 0);
        Monster switcher = zombie(5, 0, 0);
        // hunter was on the player before the taunt, and that earlier target is what immunity
        // restores.
        hunter.m_6710_(player);
        tick(1);
        assertSame(target, hunter.m_5448_());
        hunter.getPersistentData().m_128379_(IMMUNE, true);
        tick(1);
        assertSame(player, hunter.m_5448_(), "immune attacker gets its old target");
        assertSame(target, idle.m_5448_());

        switcher.m_6710_(hunter);
        // An immune taunted target ends the taunt. An attacker with no earlier target is cleared,
        // and one that moved to another target since keeps it.
        target.getPersistentData().m_128379_(IMMUNE, true);
        tick(1);
        assertNull(taunted());
        assertNull(idle.m_5448_(), "had no target before");
        assertSame(hunter, switcher.m_5448_(), "picked another target since, keeps it");

        tick(1);
        // With cooldown 0 the next nearest zombie, idle, is taunted, and switcher is pulled onto
        // it.
        assertSame(idle, taunted());
        idle.getPersistentData().m_128347_("taldanex_threat:eximus_shield", 1.0);
        tick(1);
        // A shield on the taunted mob ends the taunt but, unlike immunity, leaves its attackers on
        // it.
        assertNull(taunted());
        assertSame(idle, switcher.m_5448_(), "a shielded target's attackers stay on it");
    }
}
