/*
 * Turns a translation key into a translated component styled with the faction's name colour. The
 * style is built the same way as ReliquaryTooltips.color.
 */
package com.taldanex.reliquary.text;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/** Shared text styling for the sin and covenant items. */
public final class SinTexts {

    private SinTexts() {
    }

    /** The translated name under key, coloured with the faction's name colour. */
    public static MutableComponent factionName(String key, ReliquaryFaction faction) {
        return Component.m_237115_(key).m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(faction.nameColor())));
    }
}
