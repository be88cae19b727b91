/*
 * Adjusts how a SpearItem is drawn in an entity's hand through two injections into
 * ItemInHandLayer. Once per render call, the layer's pose is shifted by one of two fixed offsets
 * chosen from the entity's state. Then, just before the held item is rendered for the matching
 * arm, the pose is rotated by the stab animation. Both changes are made on the PoseStack that the
 * layer already pushes, so they stay local to this layer's drawing.
 */
package com.taldanex.reliquary.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.taldanex.reliquary.client.SpearAnimation;
import com.taldanex.reliquary.item.SpearItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class HeldItemFeatureRendererMixin {
    @Inject(
            method = "renderArmWithItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;ZLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"
            )
    )
    private void taldanexReliquary$spearItemTransform(
            LivingEntity entity,
            ItemStack stack,
            ItemDisplayContext transformType,
            HumanoidArm arm,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            CallbackInfo ci
    ) {
        // The transform applies only to the arm equal to entity.m_5737_() and only when the stack
        // being drawn is a SpearItem. The other arm and other items render unchanged.
        if (entity.m_5737_() != arm || !(stack.m_41720_() instanceof SpearItem)) {
            return;
        }

        // The partial tick is read from the client instance so the angle is interpolated between
        // game ticks.
        float partialTick = Minecraft.m_91087_().m_91296_();
        // SpearAnimation.stab turns the entity's m_21324_ value at this partial tick into the
        // thrust and ease that set the angle below.
        var stab = SpearAnimation.stab(entity.m_21324_(partialTick));

        // Rotate the item around an offset pivot for the stab animation.
        poseStack.m_252880_(0.0F, -0.125F, 0.125F);
        // The angle is 70 degrees times (thrust - ease); thrust 0.5 and ease 0.25 give 17.5
        // degrees. The two translations are equal and opposite, so only the pivot moves.
        poseStack.m_252781_(Axis.f_252495_.m_252977_(70.0F * (stab.thrust() - stab.ease())));
        poseStack.m_252880_(0.0F, 0.125F, -0.125F);
    }

    /**
     * Runs right after render's own push, so the offset applies to everything this layer draws in
     * this call and the layer's pop undoes it.
     */
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/vertex/PoseStack;m_85836_()V", shift = At.Shift.AFTER))
    private void taldanexReliquary$layerOffset(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int light,
            LivingEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        // The offset depends on the m_21205_ stack, not on the stack that renderArmWithItem later
        // draws.
        if (!(entity.m_21205_().m_41720_() instanceof SpearItem)) {
            return;
        }

        // When m_6117_ is true and m_21211_ also holds a SpearItem, the layer moves by -0.10 on y
        // and -0.30 on z. In every other spear case it moves by +0.30 on y instead.
        if (entity.m_6117_() && entity.m_21211_().m_41720_() instanceof SpearItem) {
            poseStack.m_85837_(0, -0.10, -0.30);
        } else {
            poseStack.m_85837_(0, 0.30, 0);
        }
    }
}
