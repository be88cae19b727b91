/*
 * Tests covenant items: only one may be worn at a time, a faction gate decides who may wear each
 * kind, a worn covenant stays in its slot on death while charms drop, and each kind's name has its
 * own colour. The tooltip depends on Shift and on whether the client's player passes the gate.
 * worn() reads slot 0 of the covenant curio slot. Tooltips are built for the client-side player,
 * so faction changes reach them only through logInAs. Screen.shiftDown is static and reset after
 * every test.
 */
package com.taldanex.reliquary.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.effect.PlayerFlags;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Curios;
import top.theillusivec4.curios.api.SlotContext;

/** Covenant items — one at a time, faction gate, kept on death, coloured name, tooltip. */
class CovenantItemTest extends ReliquaryTestHost {

    @AfterEach
    void releaseShift() {
        // Leaving Shift held would change the tooltip line counts the other tests expect.
        Screen.shiftDown = false;
    }

    private ItemStack worn() {
        return Curios.handler(player).getCurios().get("covenant").getStacks().getStackInSlot(0);
    }

    /**
     * The tooltip is built for the player held by Minecraft.m_91087_(), not the server player, so
     * what it shows follows the faction that player received at login.
     */
    private List<String> tooltip(RegistryObject<Item> item) {
        return stack(item).getTooltipLines(Minecraft.m_91087_().f_91074_, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
    }

    /** The faction is in the server player's saved data when it logs in; the login sync hands it to the client. */
    private void logInAs(String faction) {
        // The flag is set while the player is out, so it is already in saved data when re-adding
        // runs the login sync.
        server.removePlayer(player);
        setFlag(faction);
        server.addPlayer(player);
    }

    @Test
    void angelWearsOneCovenantKeptOnDeathWithColouredNameAndTooltip() {
        logInAs(PlayerFlags.ANGEL);
        assertTrue(wearCovenant(TaldanexReliquary.DIVINE_INTERVENTION));
        // A second covenant slot (as Curios adds one) refuses another covenant while one is worn.
        ItemStack second = stack(TaldanexReliquary.SACRED_VERDICT);
        assertFalse(((CovenantItem) second.m_41720_()).canEquip(new SlotContext("covenant", player, 1, false, true), second));
        assertTrue(wear("charm", TaldanexReliquary.HABIT));

        Component name = worn().getHoverName();
        assertEquals("Divine Intervention", name.getString());
        assertEquals(0xF2D46B, name.getStyle().color().value());

        tick(1);
        // A hit of Float.MAX_VALUE must kill outright. The asserts then show the covenant still in
        // slot 0 and the charm-slot Habit as the only item entity in the world.
        player.m_6469_(level.m_269111_().m_269425_(), Float.MAX_VALUE);
        assertTrue(player.m_21224_());
        assertEquals(TaldanexReliquary.DIVINE_INTERVENTION.get(), worn().m_41720_());
        List<Item> dropped = level.allEntities().stream().filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).m_32055_().m_41720_()).toList();
        assertEquals(List.of(TaldanexReliquary.HABIT.get()), dropped);

        ((ForgeConfigSpec.ConfigValue<Integer>) ReliquaryConfig.SPEC.values()
                .get("divine_intervention.cooldown_seconds")).set(33);
        ((ForgeConfigSpec.ConfigValue<Double>) ReliquaryConfig.SPEC.values()
                .get("divine_intervention.reflect_percent")).set(12.25);
        Screen.shiftDown = true;
        List<String> lines = tooltip(TaldanexReliquary.DIVINE_INTERVENTION);
        assertEquals(7, lines.size(), lines.toString());
        // 12.25% shows as 12.3, rounded half up to one decimal like the JEI pages. With Shift held
        // there are 7 lines, the reflect line at index 3 and the cooldown at index 6.
        assertEquals("Reflects 12.3% of damage taken back to the living attacker.", lines.get(3));
        assertEquals("Cooldown: 33 s.", lines.get(6));
    }

    @Test
    void gateDecidesWhoMayWearEachKindAndSwappingInTheSameSlotIsAllowed() {
        // With no faction set, Life/Death is wearable, but all four gated covenants are refused.
        assertTrue(wearCovenant(TaldanexReliquary.LIFE_DEATH));
        for (RegistryObject<Item> gated : List.of(TaldanexReliquary.DIVINE_INTERVENTION, TaldanexReliquary.SACRED_VERDICT,
                TaldanexReliquary.BLOOD_DEBT_ALTAR, TaldanexReliquary.HEX_SEAL)) {
            assertFalse(wearCovenant(gated), gated.getId().toString());
        }
        // Each refusal sends one message, so the fourth, the Hex Seal refusal, is at index 3 and
        // goes to the action bar.
        assertEquals("Only those on the demon path can wear this.", player.messages.get(3).text().getString());
        assertTrue(player.messages.get(3).actionBar());

        setFlag(PlayerFlags.ANGEL);
        assertTrue(wearCovenant(TaldanexReliquary.SACRED_VERDICT));
        assertFalse(wearCovenant(TaldanexReliquary.HEX_SEAL));
        assertEquals("Only those on the demon path can wear this.", player.messages.get(4).text().getString());
        // Divine Intervention replaces Sacred Verdict in the same slot, so a swap is allowed where
        // a second slot was refused.
        assertTrue(wearCovenant(TaldanexReliquary.DIVINE_INTERVENTION));

        setFlag(PlayerFlags.DEMON);
        assertTrue(wearCovenant(TaldanexReliquary.BLOOD_DEBT_ALTAR));
        assertTrue(wearCovenant(TaldanexReliquary.HEX_SEAL));
        // As a demon, Hex Seal replaces the Blood Debt Altar and carries its own name colour.
        assertEquals(TaldanexReliquary.HEX_SEAL.get(), worn().m_41720_());
        assertEquals(0xC03030, worn().getHoverName().getStyle().color().value());
    }

    @Test
    void tooltipShowsShiftHintOrOnlyFlavourAndGateHintWhenLocked() {
        // Locked, the tooltip has four lines ending in the gate hint, and Shift changes nothing.
        List<String> locked = tooltip(TaldanexReliquary.HEX_SEAL);
        assertEquals(4, locked.size(), locked.toString());
        assertEquals("Only those on the demon path can wear this.", locked.get(3));
        Screen.shiftDown = true;
        assertEquals(locked, tooltip(TaldanexReliquary.HEX_SEAL));
        Screen.shiftDown = false;

        logInAs(PlayerFlags.DEMON);
        // Once the client player is a demon, the first three lines stay the same and the last
        // becomes the Shift hint; ungated Life/Death ends the same way.
        List<String> unlocked = tooltip(TaldanexReliquary.HEX_SEAL);
        assertEquals(4, unlocked.size(), unlocked.toString());
        assertEquals("Hold Shift for details", unlocked.get(3));
        assertEquals(locked.subList(0, 3), unlocked.subList(0, 3));

        List<String> lifeDeath = tooltip(TaldanexReliquary.LIFE_DEATH);
        assertEquals("Hold Shift for details", lifeDeath.get(lifeDeath.size() - 1));
    }
}
