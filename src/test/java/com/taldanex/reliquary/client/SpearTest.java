/*
 * Checks the spear's swing length and its in-hand render by rendering mobs through an item-in-hand
 * layer, first holding a plain item as the reference, then holding spears. Each expected spear
 * pose is built from the reference arm poses. A layer translation is put in front of the arm pose
 * (offset), and for the attacking arm the stab rotation is added about a pivot (stabbed). holding
 * starts the swing before the test ticks, and the client render call then supplies the partial
 * tick that the stab progress uses. A last test pins the stab and hold-up curve values directly.
 */
package com.taldanex.reliquary.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.item.SpearItem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** Spear swing duration, third-person stab transform and layer offset, animation curves. */
class SpearTest extends ReliquaryTestHost {
    /**
     * One shared spear item; the tests put new stacks of it into either hand.
     */
    private static final Item SPEAR = new SpearItem(new Item.Properties());
    private final ItemInHandRenderer items = new ItemInHandRenderer();

    /** The right-hand draw, then the left-hand draw, of one layer render. */
    private List<Matrix4f> render(LivingEntity entity) {
        // Cleared on every call, so the returned list holds only this layer render's draws: right
        // hand first, then left hand.
        items.draws.clear();
        PoseStack caller = new PoseStack();
        new ItemInHandLayer(items).render(caller, null, 0, entity, 0, 0, 0.5F, 0, 0, 0);
        // The layer's push and pop must balance, because any translation left on the caller's
        // stack would shift everything drawn after it.
        assertEquals(new Matrix4f(), caller.pose(), "the layer's offset must not leak to the caller");
        return items.draws.stream().map(ItemInHandRenderer.Draw::pose).toList();
    }

    /**
     * Builds a zombie at (0, 64, 0) with the given main-hand and off-hand items. It sets
     * Attributes.f_22283_ to 2.0 and starts a swing, so the swing is already running when the test
     * ticks.
     */
    private Monster holding(Item main, Item off) {
        Monster mob = zombie(0, 64, 0);
        mob.setItemInHand(true, new ItemStack(main));
        mob.setItemInHand(false, new ItemStack(off));
        mob.m_21051_(Attributes.f_22283_).setBaseValue(2.0);
        mob.swing();
        return mob;
    }

    /**
     * Multiplies the translation in front of the arm pose, so it moves the item in the layer's
     * frame rather than along the arm's rotated axes.
     */
    private static Matrix4f offset(float y, float z, Matrix4f arm) {
        return new Matrix4f().translate(0, y, z).mul(arm);
    }

    /**
     * Moves to the pivot (0, -0.125, 0.125), turns about Axis.f_252495_ by 70 times (thrust -
     * ease), then moves back. At progress 0.3 the curves give thrust 1 and ease 0, a full
     * 70-degree turn.
     */
    private static Matrix4f stabbed(Matrix4f pose, float progress) {
        SpearAnimation.Stab stab = SpearAnimation.stab(progress);
        return new Matrix4f(pose).translate(0, -0.125F, 0.125F)
                .rotate(Axis.f_252495_.m_252977_(70.0F * (stab.thrust() - stab.ease()))).translate(0, 0.125F, -0.125F);
    }

    /**
     * Compares the poses one by one within 1e-5, and reports the index and the actual matrix when
     * one fails.
     */
    private static void assertPoses(List<Matrix4f> expected, List<Matrix4f> actual) {
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(true, expected.get(i).equals(actual.get(i), 1e-5F), i + ": " + actual.get(i));
        }
    }

    @Test
    void mainHandSpearSwingsByAttackSpeedAndStabsInThirdPerson() {
        Item plain = TaldanexReliquary.SIX.get();
        Monster reference = holding(plain, plain);
        Monster spear = holding(SPEAR, SPEAR);
        // The plain item gives the reference 6-tick swing; the spear at value 2.0 takes 10 ticks.
        assertEquals(6, reference.getCurrentSwingDuration());
        assertEquals(10, spear.getCurrentSwingDuration());
        tick(3);
        // This render is given partial tick 0.5, and the spear's stab progress reads it.
        Minecraft.m_91087_().render(new GuiGraphics(320, 240), 0.5F);
        List<Matrix4f> arms = render(reference);
        // swing 1 of 10 ticks done, 2 reached: 0.15 at partial tick 0.5
        assertPoses(List.of(stabbed(offset(0.3F, 0, arms.get(0)), 0.15F), offset(0.3F, 0, arms.get(1))), render(spear));
    }

    @Test
    void onlyTheMainArmStabsAndUsingTheSpearLowersTheLayer() {
        Item plain = TaldanexReliquary.SIX.get();
        Monster reference = holding(plain, plain);
        // A spear held only in the off hand changes neither draw, not even the layer offset, so
        // the offset depends on the main hand.
        Monster offOnly = holding(plain, SPEAR);
        Monster leftMain = holding(SPEAR, plain);
        leftMain.setMainArm(HumanoidArm.LEFT);
        Monster using = holding(SPEAR, plain);
        using.startUsingItem(true);
        Monster usingOther = holding(SPEAR, plain);
        usingOther.startUsingItem(false);
        tick(3);
        // Partial tick 0 here, so the stab progress is 0.1: one tick of ten with no fraction
        // added.
        Minecraft.m_91087_().render(new GuiGraphics(320, 240), 0.0F);
        List<Matrix4f> arms = render(reference);
        // The plain reference poses serve as the base for every expected spear pose below.
        assertPoses(arms, render(offOnly));
        // main arm left: its item is drawn second, on the left arm
        assertPoses(List.of(offset(0.3F, 0, arms.get(0)), stabbed(offset(0.3F, 0, arms.get(1)), 0.1F)), render(leftMain));
        // Using the main-hand spear lowers the layer to (-0.1, -0.3) instead of raising it 0.3.
        // The stab still applies, and only the first draw is compared.
        assertPoses(List.of(stabbed(offset(-0.1F, -0.3F, arms.get(0)), 0.1F)), render(using));
        // Using the off hand leaves the main-hand spear at the normal 0.3 offset.
        assertPoses(List.of(stabbed(offset(0.3F, 0, arms.get(0)), 0.1F)), render(usingOther));
    }

    @Test
    void swingDurationRoundsAndClampsAttackSpeed() {
        Monster mob = holding(SPEAR, SPEAR);
        double[] speeds = {3.0, 10.0, 0.4};
        // The expected ticks fit 20 / value, rounded and kept within 4 to 40. So 20 / 3 ≈ 6.67
        // rounds to 7, 20 / 10 = 2 rises to 4, and 20 / 0.4 = 50 drops to 40; 20 / 2 = 10 matches
        // the spear above.
        int[] ticks = {7, 4, 40};
        for (int i = 0; i < speeds.length; i++) {
            mob.m_21051_(Attributes.f_22283_).setBaseValue(speeds[i]);
            assertEquals(ticks[i], mob.getCurrentSwingDuration(), "speed " + speeds[i]);
        }
    }

    @Test
    void stabAndHoldUpFollowTheirCurves() {
        // Progress below 0 gives all three curves at 0, and 2.0 gives all at 1, so values outside
        // the swing act as clamped.
        assertEquals(new SpearAnimation.Stab(0.0F, 0.0F, 0.0F), SpearAnimation.stab(-1.0F));
        assertEquals(0.5F, SpearAnimation.stab(0.025F).dip(), 1e-5F);
        assertEquals(0.25F, SpearAnimation.stab(0.125F).thrust(), 1e-5F);
        // By 0.3 dip and thrust have finished while ease has not begun. Ease then reaches 0.015625
        // at 0.55 and 0.5 at 0.7.
        assertEquals(new SpearAnimation.Stab(1.0F, 1.0F, 0.0F), SpearAnimation.stab(0.3F));
        assertEquals(0.015625F, SpearAnimation.stab(0.55F).ease(), 1e-5F);
        assertEquals(0.5F, SpearAnimation.stab(0.7F).ease(), 1e-5F);
        assertEquals(new SpearAnimation.Stab(1.0F, 1.0F, 1.0F), SpearAnimation.stab(2.0F));

        // A value of 6.5 out of 100 falls in the raise phase. The start segment is complete and
        // the middle is half done, while end, sway, lower and raise-back have not started.
        SpearAnimation.HoldUp raising = SpearAnimation.holdUp(6.5F, 100);
        float[] expected = {0.65F, 1.0F, 0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 2.9F};
        float[] actual = {raising.raiseProgress(), raising.raiseProgressStart(), raising.raiseProgressMiddle(),
                raising.raiseProgressEnd(), raising.swayProgress(), raising.lowerProgress(),
                raising.raiseBackProgress(), raising.swayIntensity()};
        assertArrayEquals(expected, actual, 1e-5F);
        assertEquals(1.45F, SpearAnimation.holdUp(97.5F, 100).swayIntensity(), 1e-4F);
        SpearAnimation.HoldUp shortHold = SpearAnimation.holdUp(9.75F, 2);
        assertEquals(1.45F, shortHold.swayIntensity(), 1e-4F);
        // Both sway scales are the sine of the first argument times 19 (slow) or 30 (fast)
        // degrees, scaled by the 1.45 sway intensity.
        assertEquals(Math.sin(Math.toRadians(9.75 * 19)) * 1.45, shortHold.swayScaleSlow(), 1e-4);
        assertEquals(Math.sin(Math.toRadians(9.75 * 30)) * 1.45, shortHold.swayScaleFast(), 1e-4);
    }
}
