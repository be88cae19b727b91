/*
 * Builds tooltip lines for the items: a shift check and hint, gray stat lines whose arguments take
 * the faction colour, angel and demon hints that reuse the CovenantItem gate reason keys, and two
 * number formatters. Every line goes through add, which appends to the caller's list in order.
 */
package com.taldanex.reliquary.item;

import com.taldanex.reliquary.text.ReliquaryFaction;

import java.math.BigDecimal;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Tooltip helpers shared by the reliquary items. */
public final class ReliquaryTooltips {

    private ReliquaryTooltips() {
    }

    /** Function lines are shown only while shift is held. */
    public static boolean shiftDown() {
        return Screen.m_96638_();
    }

    public static Component shiftHint() {
        return Component.m_237115_("tooltip.taldanex-reliquary.hold_shift").m_130940_(ChatFormatting.DARK_GRAY);
    }

    /** A gray line whose arguments are drawn in the faction's colour. */
    public static void statLine(List<Component> tooltip, ReliquaryFaction faction, String key, Object... args) {
        // Each argument becomes text through String.valueOf before it is styled, so callers format
        // numbers first with number or exactNumber. A null argument shows as the text null.
        Object[] styled = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            styled[i] = Component.m_237113_(String.valueOf(args[i])).m_130948_(color(faction.nameColor()));
        }
        add(tooltip, Component.m_237110_(key, styled).m_130940_(ChatFormatting.GRAY));
    }

    public static void add(List<Component> tooltip, Component line) {
        tooltip.add(line);
    }

    public static void appendAngelHint(List<Component> tooltip) {
        // The angel hint is styled directly here, while the demon hint reuses demonFlavorLine.
        // Both take their colour from the faction's name colour.
        add(tooltip, Component.m_237115_(CovenantItem.Gate.ANGEL.reasonKey()).m_130948_(color(ReliquaryFaction.ANGEL.nameColor())));
    }

    public static void appendDemonHint(List<Component> tooltip) {
        demonFlavorLine(tooltip, CovenantItem.Gate.DEMON.reasonKey());
    }

    public static void demonFlavorLine(List<Component> tooltip, String key) {
        add(tooltip, Component.m_237115_(key).m_130948_(color(ReliquaryFaction.DEMON.nameColor())));
    }

    /** The client's own player, or null when there is none (no world loaded). */
    @Nullable
    public static Player localPlayer() {
        return Minecraft.m_91087_().f_91074_;
    }

    /** Whole numbers without decimals (3.0 shows "3"), others rounded half up to one decimal. */
    public static String number(double value) {
        // Example: 2.9999999 is within the tolerance of 3 and shows "3". 2.46 becomes round(24.6)
        // = 25, then 2.5.
        return Math.abs(value - Math.rint(value)) < 0.000001D
                ? String.valueOf((long) Math.rint(value))
                : String.valueOf(Math.round(value * 10.0D) / 10.0D);
    }

    /** Every decimal kept, trailing zeros dropped: 0.05 shows "0.05", 2.0 shows "2". */
    public static String exactNumber(double value) {
        // BigDecimal.valueOf starts from the double's shortest decimal string, so 0.1 stays 0.1.
        // toPlainString avoids exponent forms, so 100.0 shows "100" rather than 1E+2.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static Style color(int rgb) {
        // Builds a style that differs from the empty style only by the given RGB colour.
        return Style.f_131099_.m_131148_(TextColor.m_131266_(rgb));
    }
}
