/*
 * An item with no behaviour of its own beyond text. Its name comes from SinTexts with the demon
 * faction, and its tooltip adds a demon-styled flavour line followed by a gray description line.
 */
package com.taldanex.reliquary.item;

import com.taldanex.reliquary.text.ReliquaryFaction;
import com.taldanex.reliquary.text.SinTexts;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class BrokenHeartItem extends Item {

    public BrokenHeartItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return SinTexts.factionName("item.taldanex-reliquary.broken_heart", ReliquaryFaction.DEMON);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The first line goes through the shared demon styling, while the second is given plain
        // gray formatting here.
        ReliquaryTooltips.demonFlavorLine(tooltip, "item.taldanex-reliquary.broken_heart.desc.1");
        tooltip.add(Component.m_237115_("item.taldanex-reliquary.broken_heart.desc.2").m_130940_(ChatFormatting.GRAY));
    }
}
