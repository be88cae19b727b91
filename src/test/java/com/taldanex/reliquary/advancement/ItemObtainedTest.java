/*
 * Exercises the possession advancements and the Genesis grants. One test gives eleven items one at
 * a time and checks that each advancement fires only after its item arrives, with nearly_perfect
 * completing only on the last. The other fills the inventory and checks that Genesis still arrives
 * as a dropped entity.
 */
package com.taldanex.reliquary.advancement;

import static com.taldanex.reliquary.TaldanexReliquary.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;

import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Possession advancements, Genesis and nearly_perfect. */
class ItemObtainedTest extends ReliquaryTestHost {

    private boolean done(String id) {
        return player.m_8960_().m_135996_(server.m_129889_().m_136041_(TaldanexReliquary.id(id))).m_8193_();
    }

    private int genesisCount() {
        // Adds up Genesis found in the player's main inventory list and Genesis item entities
        // lying in the level, so granted copies count whether stored or dropped.
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(GENESIS.get())).mapToInt(ItemStack::m_41613_).sum()
                + (int) level.allEntities().stream().filter(e -> e instanceof ItemEntity i && i.m_32055_().m_150930_(GENESIS.get())).count();
    }

    @Test
    void holdingEachItemFiresItsOwnAdvancementThenNearlyPerfect() {
        var items = List.of(SACRED_HEART, GODHEAD, HOLY_LIGHT, HOLY_MANTLE, SATANIC_BIBLE, THE_MARK, NIGHT_WRAITH,
                BRIMSTONE, ABYSS_LORD, ABADDON, BETRAYAL);
        var ids = List.of("heart", "godhead", "light", "shade", "satanic_bible", "the_mark", "night_wraith",
                "brimstone", "abyss_lord", "abaddon", "betrayal");
        tick(1);
        for (int i = 0; i < items.size(); i++) {
            String id = ids.get(i) + "_obtained";
            assertFalse(done(id), id);
            // Betrayal is worn in the charm slot instead of carried, which covers the curio side
            // of the possession check.
            if (items.get(i) == BETRAYAL) {
                assertTrue(wear("charm", BETRAYAL));
            } else {
                player.m_150109_().m_36054_(stack(items.get(i)));
            }
            tick(1);
            assertTrue(done(id), id);
            assertEquals(i == items.size() - 1, done("nearly_perfect"), id);
        }
        // Both Godhead and Abaddon were given, so exactly two copies must exist. The extra ticks
        // confirm that later checks grant no more.
        tick(5);
        assertEquals(2, genesisCount(), "one Genesis for the Godhead, one for Abaddon, never again");
    }

    @Test
    void genesisFallsAtTheFeetWhenTheInventoryIsFull() {
        // Every main inventory slot is filled with a full stack, so Genesis cannot be added and
        // must fall at the player's feet.
        player.m_150109_().f_35974_.replaceAll(s -> new ItemStack(HEART_SHARD.get(), 64));
        player.m_150109_().f_35976_.set(0, stack(GODHEAD));
        tick(2);
        assertTrue(done("godhead_obtained"));
        assertEquals(1, genesisCount());
    }
}
