/*
 * Tests the Humbleing Bundle. It can appear naturally in opened chests, a wearer's chest gets a
 * later bonus pass, and a wearer's kills replay the victim's death table. The bonus pass posts
 * HumbleingBundleBonusChestEvent, rolls covenants again and rerolls the chest's loot, spilling
 * what does not fit. A replayed kill also copies items other listeners added, except an excluded
 * tag, and doubles experience once. Both listeners are registered once for the class and read
 * static fields, addDrops and bonusEvents, which tests set and reset around what they measure.
 */
package com.taldanex.reliquary.loot;

import static com.taldanex.reliquary.TaldanexReliquary.*;
import static com.taldanex.reliquary.loot.CovenantAcquisitionTest.TABLE;
import static com.taldanex.reliquary.loot.CovenantAcquisitionTest.cfg;
import static com.taldanex.reliquary.loot.CovenantAcquisitionTest.chest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.effect.PlayerFlags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostLoot;

/** The Humbleing Bundle's chest rolls, bonus pass and kill replay. */
class HumbleingBundleTest extends ReliquaryTestHost {
    /** A mob whose death table (t6:entities/beast) drops one heart shard. */
    private static EntityType<Entity> beast;
    /**
     * Only while this is true does the drops listener add its items, so other tests' kills are
     * unaffected; the kill test clears it in a finally block.
     */
    private static boolean addDrops;
    /**
     * Counts every bonus event since registration; the bonus test zeroes it just before the ticks
     * it checks.
     */
    private static int bonusEvents;

    @BeforeAll
    static void listen() {
        beast = Registry.register(BuiltInRegistries.f_256780_, new ResourceLocation("t6", "beast"), new EntityType<>(0.6F, 1.8F, 10));
        // Each death seen while addDrops is set gains one Pride fragment and one Hex Seal, at the
        // dead entity's position.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingDropsEvent.class, event -> {
            if (!addDrops) return;
            LivingEntity dead = event.getEntity();
            for (RegistryObject<Item> item : List.of(SIN_FRAGMENT_PRIDE, HEX_SEAL)) {
                event.getDrops().add(new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_(), dead.m_20189_(), stack(item)));
            }
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, HumbleingBundleBonusChestEvent.class, event -> bonusEvents++);
    }

    /**
     * A zombie-typed mob that reports the given owner through m_269323_, used to check that kill
     * credit passes to a pet's owner.
     */
    static final class Pet extends Monster implements OwnableEntity {
        private final LivingEntity owner;

        Pet(Level level, LivingEntity owner) {
            super(EntityType.ZOMBIE, level);
            this.owner = owner;
        }

        @Override public LivingEntity m_269323_() { return owner; }
    }

    private static int count(Container container, RegistryObject<Item> item) {
        int n = 0;
        for (int i = 0; i < container.m_6643_(); i++) if (container.m_8020_(i).m_150930_(item.get())) n += container.m_8020_(i).m_41613_();
        return n;
    }

    /**
     * Sums the stack sizes of matching item entities lying in the world.
     */
    private int dropped(RegistryObject<Item> item) {
        return level.allEntities().stream().filter(e -> e instanceof ItemEntity i && i.m_32055_().m_150930_(item.get()))
                .mapToInt(e -> ((ItemEntity) e).m_32055_().m_41613_()).sum();
    }

    private ChestBlockEntity open(int z) {
        ChestBlockEntity chest = chest(level, new BlockPos(0, 64, z), ChestType.SINGLE, TABLE);
        assertTrue(HostLoot.openChest(player, chest.m_58899_()));
        return chest;
    }

    /**
     * Spawns a beast and hits it for 1000, far more than it can take; hurt must return true or the
     * kill did not land.
     */
    private void kill(DamageSource source) {
        Monster mob = new Monster(beast, level);
        level.m_7967_(mob);
        assertTrue(mob.m_6469_(source, 1000.0F));
    }

    private List<Integer> experience() {
        return level.experience.stream().map(Level.Experience::amount).toList();
    }

    @Test
    void openingAChestRollsTheNaturalChanceOnceForTheOpenedChestOnly() {
        cfg("humbleing_bundle.natural_loot_chance_percent", 100);
        tick(1);
        ChestBlockEntity chest = open(0);
        // At 100% the opened chest holds one bundle, and one heart shard is also in it.
        assertEquals(1, count(chest, HUMBLEING_BUNDLE));
        assertEquals(1, count(chest, HEART_SHARD));
        tick(2);
        // Without the bundle worn, two more ticks add no bonus pass.
        assertEquals(1, count(chest, HEART_SHARD), "no bonus pass without wearing the bundle");

        BlockPos left = new BlockPos(10, 64, 10);
        ChestBlockEntity a = chest(level, left, ChestType.LEFT, TABLE);
        ChestBlockEntity b = chest(level, left.m_121945_(ChestBlock.m_51584_(level.m_8055_(left))), ChestType.RIGHT, TABLE);
        HostLoot.openChest(player, left);
        // One bundle across both halves shows that a double chest rolls once.
        assertEquals(1, count(a, HUMBLEING_BUNDLE) + count(b, HUMBLEING_BUNDLE));
        ChestBlockEntity late = chest(level, new BlockPos(0, 80, 0), ChestType.SINGLE, TABLE);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, late.m_58899_()));
        tick(1);
        late.unpackLootTable(player);
        cfg("humbleing_bundle.natural_loot_chance_percent", 0);
        ChestBlockEntity never = open(20);
        // The late-filled chest and a chest opened at 0% both stay without a bundle.
        assertEquals(0, count(late, HUMBLEING_BUNDLE) + count(never, HUMBLEING_BUNDLE));
    }

    @Test
    void wearersBonusPassGrantsACovenantPostsTheEventAndRefillsTheChest() {
        setFlag(PlayerFlags.ANGEL);
        cfg("covenant_loot.chance_percent", 100);
        cfg("humbleing_bundle.natural_loot_chance_percent", 100);
        cfg("humbleing_bundle.extra_loot_chance_percent", 100);
        assertTrue(wear("charm", HUMBLEING_BUNDLE));
        tick(1);
        ChestBlockEntity chest = open(0);
        // Filling every empty slot with 64 Pride fragments and raising the shard to 64 leaves the
        // chest with no room, so the bonus pass's rerolled shard must spill.
        for (int i = 0; i < chest.m_6643_(); i++) {
            ItemStack s = chest.m_8020_(i);
            if (s.m_41619_()) chest.m_6836_(i, new ItemStack(SIN_FRAGMENT_PRIDE.get(), 64));
            if (s.m_150930_(HEART_SHARD.get())) s.m_41764_(64);
        }
        int covenants = player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == DIVINE_INTERVENTION.get() || s.m_41720_() == SACRED_VERDICT.get()).toList().size();
        assertEquals(1, covenants, "the opening's own roll");
        bonusEvents = 0;
        tick(3);
        // Within three ticks the bonus pass runs once. It grants the angel's other covenant, adds
        // a second bundle, and drops the one shard that did not fit.
        assertEquals(1, bonusEvents);
        assertEquals(1, player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == DIVINE_INTERVENTION.get()).count());
        assertEquals(1, player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == SACRED_VERDICT.get()).count());
        assertEquals(2, count(chest, HUMBLEING_BUNDLE), "the extra bundle joins the natural one");
        assertEquals(64, count(chest, HEART_SHARD));
        assertEquals(1, dropped(HEART_SHARD), "the rerolled shard did not fit and fell out");
    }

    @Test
    void wearersKillReplaysTheDeathTableCopiesAddedDropsAndDoublesExperienceOnce() {
        cfg("humbleing_bundle.extra_loot_chance_percent", 100);
        assertTrue(wear("charm", HUMBLEING_BUNDLE));
        tick(1);
        addDrops = true;
        try {
            kill(level.m_269111_().playerAttack(player));
        } finally {
            addDrops = false;
        }
        // Replaying the death table gives a second shard, and the listener's Pride fragment is
        // copied to make 2. Hex Seal is in the excluded tag and stays at 1. Experience is one
        // entry of 10, double the undoubled 5 seen in the next test.
        assertEquals(2, dropped(HEART_SHARD));
        assertEquals(2, dropped(SIN_FRAGMENT_PRIDE));
        assertEquals(1, dropped(HEX_SEAL), "items in the excluded tag are not copied");
        assertEquals(List.of(10), experience());
    }

    @Test
    void killCreditReachesTheOwnerOfAPetAndNeedsTheBundleAndItsChance() {
        cfg("humbleing_bundle.extra_loot_chance_percent", 100);
        tick(1);
        kill(level.m_269111_().playerAttack(player));
        // Without the bundle the kill drops the table's single shard.
        assertEquals(1, dropped(HEART_SHARD));
        assertTrue(wear("charm", HUMBLEING_BUNDLE));
        // The pet's kill credits its owner, who now wears the bundle, so the table is replayed: 2
        // shards, for 3 in all.
        kill(level.m_269111_().mobAttack(new Pet(level, player)));
        assertEquals(3, dropped(HEART_SHARD));
        cfg("humbleing_bundle.extra_loot_chance_percent", 0);
        kill(level.m_269111_().playerAttack(player));
        // At 0% extra chance, even a wearer's kill adds only 1 shard. Only the two direct player
        // kills leave experience, 5 each and undoubled; the pet kill adds none.
        assertEquals(4, dropped(HEART_SHARD));
        assertEquals(List.of(5, 5), experience());
    }
}
