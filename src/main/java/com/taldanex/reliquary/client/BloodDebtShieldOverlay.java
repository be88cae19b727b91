/*
 * Draws the Blood Debt shield as a row of yellow-tinted hearts stacked above the soul-heart and
 * black-heart rows. It uses SoulHeartOverlay's helpers for the row position and spacing, and
 * DemonPact for the black-heart count. It draws nothing unless SoulHeartOverlay allows rendering,
 * ReliquaryClientState has synced and ClientBloodDebtState reports a positive shield.
 */
package com.taldanex.reliquary.client;

import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.effect.DemonPact;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public final class BloodDebtShieldOverlay implements IGuiOverlay {

    private static final ResourceLocation ICONS = new ResourceLocation("textures/gui/icons.png");
    private static final int HEART_SIZE = 9;
    private static final int HEART_STEP = 8;

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft client = Minecraft.m_91087_();
        Player player = client.f_91074_;
        if (!SoulHeartOverlay.shouldRender(player, client.f_91066_.f_92062_) || !ReliquaryClientState.hasSynced()) {
            return;
        }

        double points = ClientBloodDebtState.shield();
        if (points <= 0.0D) {
            return;
        }

        // Two shield points make one heart, rounded up, and an odd remainder marks the last heart
        // as a half. For example, 5 points gives 3 hearts with the last one half, while 4 points
        // gives 2 whole hearts.
        int hearts = Mth.m_14165_(points / 2.0D);
        boolean half = points % 2.0D != 0.0D;
        int x = width / 2 - 91;
        double soulPoints = SoulHeartOverlay.ourSoulHeartPoints(player);
        int soulRows = SoulHeartOverlay.soulHeartRows(soulPoints);
        double blackPoints = DemonPact.blackHeartPoints(player);
        int blackRows = SoulHeartOverlay.soulHeartRows(blackPoints);
        float maxHealth = SoulHeartOverlay.maxHealthOf(player);

        // The shield points are added to the player's own value before the row position and
        // spacing are computed, so both react to the shield as well as to the hearts the player
        // already has.
        float layoutAbsorption = (float) (player.m_6103_() + points);
        // The shield goes 10 pixels higher for each soul-heart row and each black-heart row. With
        // one row of each, it sits 20 pixels above the base soul-heart row.
        int y = SoulHeartOverlay.soulHeartRowY(
                height, maxHealth, layoutAbsorption, player.m_21230_(), gui.rightHeight,
                ReliquaryConfig.soulHeartHudOffsetY())
                - 10 * (soulRows + blackRows);
        int rowSpacing = SoulHeartOverlay.vanillaHeartGridRowSpacing(maxHealth, layoutAbsorption);

        // The tint is set once for every heart and then reset to white after the loop, so later
        // HUD draws are not tinted.
        graphics.m_280246_(1.0F, 0.92F, 0.25F, 1.0F);
        for (int index = 0; index < hearts; index++) {
            // The texture column is 9*6+7 = 61 for the half sprite and 9*5+7 = 52 for the full
            // one.
            int u = half && index == hearts - 1 ? HEART_SIZE * 6 + 7 : HEART_SIZE * 5 + 7;
            // Hearts are laid out ten per row, and each further row moves up by rowSpacing. Index
            // 12, for example, lands in column 2 of row 1.
            int column = index % 10;
            int row = index / 10;
            graphics.m_280163_(ICONS, x + column * HEART_STEP, y - row * rowSpacing, u, 0.0F,
                    HEART_SIZE, HEART_SIZE, 256, 256);
        }
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
