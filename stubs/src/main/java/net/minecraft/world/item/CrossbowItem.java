// Stand-in for Minecraft's CrossbowItem: the crossbow item kind, charged state kept in the stack tag.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }

    public static boolean m_40932_(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128471_("Charged");
    }

    public static void setCharged(ItemStack stack, boolean charged) {
        stack.m_41784_().m_128379_("Charged", charged);
    }
}
