/*
 * Gives each faction one fixed RGB value. Tooltips and item names read it through nameColor to
 * colour their text.
 */
package com.taldanex.reliquary.text;

/** The side an item belongs to; it picks the colour of the item's name and stat numbers. */
public enum ReliquaryFaction {
    NEUTRAL(0xD8D8D8),
    ANGEL(0xF2D46B),
    DEMON(0xC03030);

    private final int nameColor;

    ReliquaryFaction(int nameColor) {
        this.nameColor = nameColor;
    }

    /** RGB colour without alpha, for TextColor. */
    public int nameColor() {
        return nameColor;
    }
}
