// Stand-in for Minecraft's Containers: drops an item stack into the world.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        // No random offset, motion or piece size here, unlike Minecraft's Containers.
        while (!stack.m_41619_()) {
            ItemEntity drop = new ItemEntity(level, x, y, z, stack.m_41620_(Math.min(stack.m_41613_(), stack.m_41741_())));
            level.m_7967_(drop);
        }
    }
}
