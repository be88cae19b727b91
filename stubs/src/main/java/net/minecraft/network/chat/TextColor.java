// Stand-in for Minecraft's TextColor: an RGB text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record TextColor(int value) {
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb & 0xFFFFFF); }

    public static TextColor fromLegacyFormat(ChatFormatting format) { return new TextColor(format.getColor()); }

    public int getValue() { return value; }
}
