/*
 * Tests that opening a loot container can give the opener a covenant of their path they do not yet
 * own. open() places a fresh single chest with the chests table and opens it through HostLoot.
 * held counts matching stacks in the main inventory, and covenants sums that over all five kinds.
 * cfg and chest are static so the bundle tests reuse them.
 */
package com.taldanex.reliquary.loot;

import static com.taldanex.reliquary.TaldanexReliquary.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.effect.PlayerFlags;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

import standin.HostLoot;

/** Covenants rolled from opened loot chests. */
class CovenantAcquisitionTest extends ReliquaryTestHost {
    /**
     * A table outside chests/ never rolls, as the last test shows with a gameplay/ table.
     */
    static final String TABLE = "minecraft:chests/t6_chest";
    private int x;

    @SuppressWarnings("unchecked")
    static void cfg(String key, Object value) {
        ((ConfigValue<Object>) ReliquaryConfig.SPEC.values().get(key)).set(value);
    }

    /**
     * The fixed seed 7 makes each chest's fill repeatable.
     */
    static ChestBlockEntity chest(ServerLevel level, BlockPos pos, ChestType type, String table) {
        BlockState state = ChestBlock.CHEST.m_49966_().setValue(ChestBlock.f_51479_, type);
        level.setBlock(pos, state);
        ChestBlockEntity chest = new ChestBlockEntity(pos, state);
        level.setBlockEntity(chest);
        chest.setLootTable(new ResourceLocation(table), 7L);
        return chest;
    }

    private void open() {
        // Moving x on by 3 each call gives positions 3, 6, 9, so every call opens a new chest
        // rather than reopening one.
        BlockPos pos = new BlockPos(x += 3, 64, 0);
        chest(level, pos, ChestType.SINGLE, TABLE);
        assertTrue(HostLoot.openChest(player, pos));
    }

    /**
     * Only f_35974_ of the inventory is summed, so a worn covenant is not counted; the third test
     * depends on this.
     */
    private int held(RegistryObject<Item> item) {
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item.get())).mapToInt(ItemStack::m_41613_).sum();
    }

    private int covenants() {
        return List.of(LIFE_DEATH, DIVINE_INTERVENTION, SACRED_VERDICT, BLOOD_DEBT_ALTAR, HEX_SEAL).stream()
                .mapToInt(this::held).sum();
    }

    @Test
    void angelMissesUntilThePityLimitThenTheNextChestGrantsARouteCovenant() {
        setFlag(PlayerFlags.ANGEL);
        // With a 0% chance and a pity of 2, two chests miss and the third is certain. Being an
        // angel, the player gets either Divine Intervention or Sacred Verdict.
        cfg("covenant_loot.chance_percent", 0);
        cfg("covenant_loot.pity_chests", 2);
        tick(1);
        open();
        open();
        assertEquals(0, covenants());
        open();
        assertEquals(1, held(DIVINE_INTERVENTION) + held(SACRED_VERDICT));
        assertEquals(1, covenants());
    }

    @Test
    void neitherFactionGetsOnlyLifeDeathWithSourceOfSinsWornAndSinsKept() {
        cfg("covenant_loot.chance_percent", 100);
        tick(1);
        // Without a faction, only Life/Death can come. It comes neither before Source of Sins is
        // worn nor while SIN_RENOUNCED is set; once the flag is cleared, one chest grants it and
        // the next grants nothing more.
        open();
        setFlag(PlayerFlags.SIN_RENOUNCED);
        assertTrue(wear("charm", SOURCE_OF_SINS));
        open();
        assertEquals(0, covenants());
        player.getPersistentData().m_128379_(PlayerFlags.SIN_RENOUNCED, false);
        open();
        open();
        assertEquals(1, held(LIFE_DEATH));
        assertEquals(1, covenants());
    }

    @Test
    void heldCovenantsCountAsOwnedAndAreNotGivenAgain() {
        setFlag(PlayerFlags.DEMON);
        cfg("covenant_loot.chance_percent", 100);
        tick(1);
        // One covenant in the inventory and one worn both count as owned. With a 100% chance the
        // only missing one is Life/Death, which still needs Source of Sins, so the first chest
        // gives nothing.
        player.m_150109_().m_36054_(stack(BLOOD_DEBT_ALTAR));
        assertTrue(wearCovenant(HEX_SEAL));
        open();
        assertEquals(1, covenants(), "only Life/Death is missing, and it needs the Source of Sins");
        assertTrue(wear("charm", SOURCE_OF_SINS));
        open();
        open();
        assertEquals(1, held(LIFE_DEATH));
        assertEquals(2, covenants());
    }

    @Test
    void onlyTheContainerOpenedThisTickRollsAndADoubleChestRollsOnce() {
        setFlag(PlayerFlags.ANGEL);
        cfg("covenant_loot.chance_percent", 100);
        tick(1);
        // filled without being opened, and opened a tick before it was filled
        chest(level, new BlockPos(0, 70, 0), ChestType.SINGLE, TABLE).unpackLootTable(player);
        ChestBlockEntity late = chest(level, new BlockPos(0, 80, 0), ChestType.SINGLE, TABLE);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, late.m_58899_()));
        tick(1);
        late.unpackLootTable(player);
        // a chest whose table is not a chests/ table
        chest(level, new BlockPos(0, 90, 0), ChestType.SINGLE, "minecraft:gameplay/t6");
        HostLoot.openChest(player, new BlockPos(0, 90, 0));
        assertEquals(0, covenants());

        BlockPos left = new BlockPos(10, 64, 10);
        chest(level, left, ChestType.LEFT, TABLE);
        chest(level, left.m_121945_(ChestBlock.m_51584_(level.m_8055_(left))), ChestType.RIGHT, TABLE);
        // Opening a double chest rolls once, and a loot cart opened the same way rolls too, giving
        // the angel's second covenant.
        HostLoot.openChest(player, left);
        assertEquals(1, covenants());

        AbstractMinecartContainer cart = new AbstractMinecartContainer(level);
        cart.setPos(5, 64, 5);
        cart.setLootTable(new ResourceLocation(TABLE));
        level.m_7967_(cart);
        HostLoot.openCart(player, cart);
        assertEquals(2, covenants());
    }
}
