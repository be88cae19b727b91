// Stand-in for Minecraft's ItemInHandRenderer: records each held item draw with the pose matrix at that moment.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class ItemInHandRenderer {
    public record Draw(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, Matrix4f pose) {}

    /** Host-internal: every renderItem call, in order. */
    public final List<Draw> draws = new ArrayList<>();

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
            PoseStack poseStack, MultiBufferSource buffer, int light) {
        // Draws nothing; copies the pose so later stack changes leave the record intact.
        draws.add(new Draw(entity, stack, context, leftHand, new Matrix4f(poseStack.pose())));
    }
}
