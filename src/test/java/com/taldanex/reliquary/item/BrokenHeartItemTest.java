/*
 * Checks that the Broken Heart's hover name is coloured with the demon faction's name colour and
 * that its tooltip has exactly three lines. These are the name, a flavour line in the same colour,
 * and a gray line telling where it drops.
 */
package com.taldanex.reliquary.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.text.ReliquaryFaction;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

/** The Broken Heart shows its demon-coloured name and two tooltip lines. */
class BrokenHeartItemTest extends ReliquaryTestHost {

    @Test
    void nameInDemonColourAndTwoTooltipLines() {
        List<Component> lines = stack(TaldanexReliquary.BROKEN_HEART).getTooltipLines(player, TooltipFlag.NORMAL);
        int demon = ReliquaryFaction.DEMON.nameColor();
        // Index 0 is the name, so the two descriptive lines are at indexes 1 and 2.
        assertEquals(3, lines.size());
        Component name = stack(TaldanexReliquary.BROKEN_HEART).getHoverName();
        assertEquals("Broken Heart", name.getString());
        assertEquals(demon, name.getStyle().color().getValue());
        assertEquals("What is left of a heart that gave up.", lines.get(1).getString());
        assertEquals(demon, lines.get(1).getStyle().color().getValue());
        assertEquals("Dropped by foes that die with the demonic brand.", lines.get(2).getString());
        assertEquals(ChatFormatting.GRAY.getColor(), lines.get(2).getStyle().color().getValue());
    }
}
