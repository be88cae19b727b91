/*
 * While the death-form visual is active, tints the screen edges dark red: a gradient strip along
 * the bottom and stepped bands down the left and right sides. The opacity comes from edgeAlpha,
 * which stays at a base level and pulses once time is short and the required kills have not been
 * reached. The method returns early when there is no player, when several other client states
 * hold, or when the computed alpha or the screen size is zero.
 */
package com.taldanex.reliquary.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public final class LifeDeathScreenOverlay implements IGuiOverlay {

    private static final int BASE_ALPHA = 0x28;
    private static final int PULSE_ALPHA = 0x0C;
    private static final int WARNING_TICKS = 100;
    private static final float PULSE_PERIOD_TICKS = 18.0F;
    private static final int EDGE_RGB = 0x7A1010;

    private static final int SIDE_BANDS = 6;

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || client.f_91066_.f_92062_ || client.f_91080_ != null
                || client.f_91074_.m_5833_()) {
            return;
        }
        if (!ReliquaryClientState.isDeathFormVisualActive()) {
            return;
        }
        // The first argument is true because the active check has already passed. Adding
        // partialTick to the player counter keeps the pulse smooth between ticks.
        int alpha = edgeAlpha(
                true,
                ReliquaryClientState.lifeDeathRemainingTicks(),
                ReliquaryClientState.lifeDeathKillWeight(),
                ReliquaryClientState.lifeDeathKillRequired(),
                client.f_91074_.f_19797_ + partialTick);
        if (alpha <= 0 || width <= 0 || height <= 0) {
            return;
        }

        // The edge is a tenth of the smaller screen side, clamped to the range 18 to 64. A height
        // of 1080 gives 108, which is capped at 64, and a 240 height gives 24.
        int edge = Math.max(18, Math.min(64, Math.min(width, height) / 10));
        int sideTop = 0;

        // The bottom strip fades from fully transparent at its top to the full alpha at the
        // screen's bottom edge.
        graphics.m_280024_(0, height - edge, width, height, argb(0), argb(alpha));

        // Every band is filled from x = 0 to its own x1, so the bands overlap and the strip
        // nearest the edge is covered by all six. With alpha 40 and an edge of 24, band 0 covers 0
        // to 4 at alpha 40, and band 5 covers 0 to 24 at about 7. The right side mirrors this.
        for (int band = 0; band < SIDE_BANDS; band++) {
            int x0 = band * edge / SIDE_BANDS;
            int x1 = (band + 1) * edge / SIDE_BANDS;
            int bandAlpha = Math.round(alpha * (SIDE_BANDS - band) / (float) SIDE_BANDS);
            // Skips any band whose integer width or rounded alpha comes out as 0.
            if (x1 <= x0 || bandAlpha <= 0) {
                continue;
            }
            graphics.m_280509_(0, sideTop, x1, height, argb(bandAlpha));
            graphics.m_280509_(width - x1, sideTop, width - x0, height, argb(bandAlpha));
        }
    }

    /**
     * Returns the same value as sideTop in render.
     */
    public static int sideBandStart() {
        return 0;
    }

    /**
     * Returns 0 outside the death form or once no time remains. Otherwise it returns 40, and in
     * the warning case it adds a sine pulse of up to 12 over an 18-tick period. The warning case
     * needs 100 or fewer ticks left and a kill weight below a positive requirement. For example,
     * 50 ticks left at 1 of 3 kills with animationTick 4.5 gives a phase of π/2, a pulse of 1 and
     * an alpha of 52.
     */
    public static int edgeAlpha(boolean deathForm, int remainingTicks, int killWeight, int killRequired,
            float animationTick) {
        if (!deathForm || remainingTicks <= 0) {
            return 0;
        }
        float alpha = BASE_ALPHA;
        boolean warning = remainingTicks <= WARNING_TICKS && killRequired > 0 && killWeight < killRequired;
        if (warning) {
            float phase = animationTick * ((float) (Math.PI * 2.0) / PULSE_PERIOD_TICKS);
            float pulse = (Mth.m_14031_(phase) + 1.0F) * 0.5F;
            alpha += PULSE_ALPHA * pulse;
        }
        return Math.round(alpha);
    }

    private static int argb(int alpha) {
        // The alpha is clamped to 0 to 255, shifted into the top byte and combined with the fixed
        // red.
        return (Math.max(0, Math.min(255, alpha)) << 24) | EDGE_RGB;
    }
}
