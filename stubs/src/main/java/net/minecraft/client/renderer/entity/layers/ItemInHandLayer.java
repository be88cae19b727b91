// Stand-in for Minecraft's ItemInHandLayer: places each hand's item on the arm and hands it to ItemInHandRenderer (Mixin target).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer {
    private final ItemInHandRenderer itemInHandRenderer;

    public ItemInHandLayer(ItemInHandRenderer itemInHandRenderer) {
        this.itemInHandRenderer = itemInHandRenderer;
    }

    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, LivingEntity entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        boolean rightMain = entity.m_5737_() == HumanoidArm.RIGHT;
        ItemStack main = entity.m_21205_();
        ItemStack off = entity.getItemInHand(false);
        ItemStack left = rightMain ? off : main;
        ItemStack right = rightMain ? main : off;
        if (left.m_41619_() && right.m_41619_()) return;
        // Minecraft scales the pose here for young entities; this stub never does.
        poseStack.m_85836_();
        renderArmWithItem(entity, right, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, HumanoidArm.RIGHT, poseStack, buffer, light);
        renderArmWithItem(entity, left, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, HumanoidArm.LEFT, poseStack, buffer, light);
        poseStack.m_85849_();
    }

    protected void renderArmWithItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, HumanoidArm arm,
            PoseStack poseStack, MultiBufferSource buffer, int light) {
        if (stack.m_41619_()) return;
        // Minecraft first moves the pose to the arm through the parent model; this stub skips
        // that, so only the fixed rotations and offset apply.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        boolean left = arm == HumanoidArm.LEFT;
        poseStack.m_252880_((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        itemInHandRenderer.renderItem(entity, stack, context, left, poseStack, buffer, light);
        poseStack.m_85849_();
    }
}
