/*
 * Checks which player kills drop Broken Heart items. The victim must carry a live demonic brand
 * from TimedMarkerState and must qualify: a Monster, or another mob that is targeting the player.
 * The chance depends on the victim's kind, with separate settings for ordinary mobs, bosses and
 * the dragon. Drops are counted as the change in Broken Heart item entities around each kill.
 * BrokenHeartDrop reports the last base and bonus outcomes and accepts a forced roll, and reset
 * undoes this after each test. Wearing the Humbleing Bundle adds a second, separate roll.
 */
package com.taldanex.reliquary.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Branded, qualifying mobs killed by a player drop Broken Hearts; the bundle adds a roll. */
class BrokenHeartDropTest extends ReliquaryTestHost {
    /**
     * An entity type registered in the dummies namespace; a branded mob of this type is rejected
     * with the outcome "dummy".
     */
    private static final EntityType<Entity> DUMMY = Registry.register(BuiltInRegistries.f_256780_,
            new ResourceLocation("dummies", "target_dummy"), new EntityType<>(0.6F, 2F, 20));

    @BeforeEach
    void start() {
        // Sets the taldanex.devcheck system property before the first tick; it stays set for the
        // rest of the JVM.
        System.setProperty("taldanex.devcheck", "true");
        tick(1);
    }

    @AfterEach
    void unforce() {
        // Resets BrokenHeartDrop after each test so a forced roll does not carry into the next
        // one.
        BrokenHeartDrop.reset();
    }

    /**
     * Percent chances for ordinary victims, bosses and the dragon, written through
     * BetrayalTest.set.
     */
    private void chances(double normal, double boss, double dragon) {
        BetrayalTest.set("drops.broken_heart_drop_chance", normal);
        BetrayalTest.set("drops.broken_heart_boss_chance", boss);
        BetrayalTest.set("drops.broken_heart_dragon_chance", dragon);
    }

    /**
     * Sums stack counts, not entities, over the whole level, so callers compare before and after.
     */
    private int hearts() {
        return level.allEntities().stream().filter(e -> e instanceof ItemEntity item
                && item.m_32055_().m_150930_(TaldanexReliquary.BROKEN_HEART.get()))
                .mapToInt(e -> ((ItemEntity) e).m_32055_().m_41613_()).sum();
    }

    /** Adds the mob, brands it if asked, lets the player kill it; returns the hearts it dropped. */
    private int kill(LivingEntity mob, boolean branded) {
        level.m_7967_(mob);
        if (branded) {
            TimedMarkerState.markDemonicBrand(mob);
        }
        int before = hearts();
        // 10000 damage credited to the player kills each tested victim in one hit.
        mob.m_6469_(level.m_269111_().playerAttack(player), 10000.0F);
        return hearts() - before;
    }

    @Test
    void brandedZombieKilledByPlayerDropsABrokenHeart() {
        chances(100.0, 0.0, 0.0);
        Monster zombie = zombie(1, 0, 0);
        TimedMarkerState.markDemonicBrand(zombie);
        zombie.m_6469_(level.m_269111_().playerAttack(player), 100.0F);
        assertEquals(1, hearts());
    }

    @Test
    void chanceFollowsTheVictimKindAndItsBounds() {
        chances(100.0, 0.0, 100.0);
        assertEquals(1, kill(new Monster(EntityType.ZOMBIE, level), true));
        // Wither and Warden count as bosses while the dragon has its own chance, so with the boss
        // chance at 0 only the zombie and the dragon drop.
        assertEquals(0, kill(new WitherBoss(level), true));
        assertEquals(0, kill(new Warden(level), true));
        assertEquals(1, kill(new EnderDragon(level), true));
        chances(0.0, 100.0, 0.0);
        // Reversed: only the boss chance is 100, so the zombie and the dragon miss.
        assertEquals(0, kill(new Monster(EntityType.ZOMBIE, level), true));
        assertEquals(1, kill(new WitherBoss(level), true));
        assertEquals(1, kill(new Warden(level), true));
        assertEquals(0, kill(new EnderDragon(level), true));
    }

    @Test
    void onlyBrandedQualifyingMobsDrop() {
        chances(100.0, 100.0, 100.0);
        // Without a brand there is no drop, even at 100 %.
        assertEquals(0, kill(new Monster(EntityType.ZOMBIE, level), false));
        assertEquals(0, kill(new Monster(DUMMY, level), true));
        assertEquals("dummy", BrokenHeartDrop.lastOutcome());
        assertEquals(0, kill(new Mob(EntityType.PIG, level), true));
        assertEquals("not-qualified", BrokenHeartDrop.lastOutcome());
        // A pig that targets the player qualifies where a plain pig did not.
        Mob angryPig = new Mob(EntityType.PIG, level);
        angryPig.m_6710_(player);
        assertEquals(1, kill(angryPig, true));

        Monster expired = zombie(1, 0, 0);
        TimedMarkerState.markDemonicBrand(expired);
        // The brand has run out after 201 ticks, so the kill drops nothing.
        tick(201);
        int before = hearts();
        expired.m_6469_(level.m_269111_().playerAttack(player), 100.0F);
        assertEquals(0, hearts() - before, "brand ran out");
    }

    @Test
    void humbleingBundleKillAddsAnIndependentSecondRoll() {
        chances(100.0, 100.0, 100.0);
        assertEquals(1, kill(new Monster(EntityType.ZOMBIE, level), true), "no bundle, one roll");
        // With the bundle worn and the bonus chance at 100 %, the base and bonus rolls each drop
        // one.
        wear("charm", TaldanexReliquary.HUMBLEING_BUNDLE);
        BetrayalTest.set("humbleing_bundle.extra_loot_chance_percent", 100);
        assertEquals(2, kill(new Monster(EntityType.ZOMBIE, level), true));
        BrokenHeartDrop.setForcedRoll(false);
        assertEquals(1, kill(new Monster(EntityType.ZOMBIE, level), true), "bonus drops though the base missed");
        assertEquals("miss", BrokenHeartDrop.lastOutcome());
        assertEquals("drop", BrokenHeartDrop.lastBonusOutcome());
        // With the bonus chance at 0 and no forced roll, the base still drops, and the bonus
        // outcome reads unavailable rather than miss.
        BetrayalTest.set("humbleing_bundle.extra_loot_chance_percent", 0);
        BrokenHeartDrop.setForcedRoll(null);
        assertEquals(1, kill(new Monster(EntityType.ZOMBIE, level), true), "failed bundle kill, no bonus roll");
        assertEquals("unavailable", BrokenHeartDrop.lastBonusOutcome());
    }
}
