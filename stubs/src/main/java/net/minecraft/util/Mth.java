// Stand-in for Minecraft's Mth: the math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /**
     * Exact Math.sin here, unlike Minecraft's Mth, which reads a lookup table.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    public static int m_14167_(float v) { return (int) Math.ceil(v); }
    public static int m_14165_(double v) { return (int) Math.ceil(v); }
    public static int floor(double v) { return (int) Math.floor(v); }
}
