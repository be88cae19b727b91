/*
 * Places the extra heart rows drawn for SoulShield points. Health plus absorption gives the number
 * of vanilla health rows. That count sets vanilla's row spacing, and together they fix where the
 * top health row sits; the first soul row goes one row above it, and a further row above when
 * armor shows. Apart from the two methods that read a player, every method is a pure calculation.
 */
package com.taldanex.reliquary.client;

import com.taldanex.reliquary.effect.SoulShield;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/** Layout of the extra heart rows drawn above the vanilla health and armor rows. */
public final class SoulHeartOverlay {
    private SoulHeartOverlay() {
    }

    public static boolean shouldRender(Player player, boolean hideGui) {
        return player != null && !hideGui && !player.m_5833_();
    }

    public static double ourSoulHeartPoints(Player player) {
        // Negative shield points count as 0, so soulHeartRows returns 0 rows for them.
        return Math.max(0.0D, SoulShield.points(player));
    }

    /** Two points a heart, ten hearts a row: 21 points is 11 hearts, 2 rows. */
    public static int soulHeartRows(double points) {
        return points <= 0.0D ? 0 : Mth.m_14165_(points / 20.0D);
    }

    public static float maxHealthOf(Player player) {
        return Math.max(player.m_21233_(), player.m_21223_());
    }

    /** Vanilla's spacing between health rows: 10 pixels, less as rows pile up, never under 3. */
    public static int vanillaHeartGridRowSpacing(float maxHealth, float absorption) {
        // With 80 health and no absorption there are 4 rows and the spacing is 10 - 2 = 8. With
        // 300 health there are 15 rows, 10 - 13 = -3, and the floor lifts it to 3.
        return Math.max(10 - (healthRows(maxHealth, absorption) - 2), 3);
    }

    /**
     * The first soul row sits one row above the top vanilla health row, and above the armor row
     * when armor shows; the configured offset is added to the screen y. The right column
     * (rightHeight) never overlaps these left rows, so it does not move them.
     */
    public static int soulHeartRowY(int height, float maxHealth, float absorption, int armor, int rightHeight,
            int offsetY) {
        // Example: height 240, 40 health and no absorption give 2 rows with spacing 10, so the top
        // health row is 240 - 39 - 10 = 191; with armor showing and offset 0 the soul row lands at
        // 191 - 10 - 10 = 171.
        int topHealthRow = height - 39 - (healthRows(maxHealth, absorption) - 1)
                * vanillaHeartGridRowSpacing(maxHealth, absorption);
        return topHealthRow - 10 - (armor > 0 ? 10 : 0) + offsetY;
    }

    private static int healthRows(float maxHealth, float absorption) {
        // Each row holds 20 health points (ten hearts of two points), so 40 health gives 2 rows
        // and 80 gives 4.
        return Mth.m_14167_((maxHealth + absorption) / 2.0F / 10.0F);
    }
}
