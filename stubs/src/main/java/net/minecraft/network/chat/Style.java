// Stand-in for Minecraft's Style: colour and formatting flags of a text component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Only colour and the five flags are kept; Minecraft's Style also holds click and hover events,
 * insertion text and a font.
 */
public record Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null);

    public Style m_131148_(TextColor color) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated); }

    public Style withBold(Boolean bold) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated); }

    public Style withItalic(Boolean italic) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated); }

    /** Applies one formatting code, as Minecraft's applyFormat does (RESET clears everything). */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case RESET -> f_131099_;
            default -> m_131148_(TextColor.fromLegacyFormat(format));
        };
    }

    /** Fills this style's unset fields from the parent, as Minecraft's applyTo does. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated);
    }
}
