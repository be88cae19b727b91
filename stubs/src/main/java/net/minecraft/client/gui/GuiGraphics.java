// Stand-in for Minecraft's GuiGraphics: records every fill and blit with the colour tint in force.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** One draw: a fill (texture null, colours set) or a blit (texture, u, v set), over x0..x1, y0..y1, with the tint. */
    public record Draw(String op, ResourceLocation texture, int x0, int y0, int x1, int y1, float u, float v,
            int colorFrom, int colorTo, float r, float g, float b, float a) {}

    private final int width;
    private final int height;
    private final float[] tint = {1.0F, 1.0F, 1.0F, 1.0F};
    /** Host-internal: everything drawn, in order. */
    public final List<Draw> draws = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_280182_() {
        return width;
    }

    public int m_280206_() {
        return height;
    }

    /**
     * Only stores the tint for later recorded draws; nothing reaches a shader as in Minecraft.
     */
    public void m_280246_(float r, float g, float b, float a) {
        tint[0] = r;
        tint[1] = g;
        tint[2] = b;
        tint[3] = a;
    }

    private void add(String op, ResourceLocation texture, int x0, int y0, int x1, int y1, float u, float v, int from, int to) {
        draws.add(new Draw(op, texture, x0, y0, x1, y1, u, v, from, to, tint[0], tint[1], tint[2], tint[3]));
    }

    public void m_280509_(int x0, int y0, int x1, int y1, int color) {
        add("fill", null, x0, y0, x1, y1, 0, 0, color, color);
    }

    public void m_280024_(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
        add("fillGradient", null, x0, y0, x1, y1, 0, 0, colorFrom, colorTo);
    }

    /**
     * texWidth and texHeight are not recorded, so blits with different texture sizes look alike.
     */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texWidth, int texHeight) {
        add("blit", texture, x, y, x + w, y + h, u, v, 0, 0);
    }
}
