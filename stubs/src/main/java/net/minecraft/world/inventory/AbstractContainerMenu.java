// Stand-in for Minecraft's AbstractContainerMenu: an open container screen, with the stack on the cursor.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    /**
     * Empty here, while Minecraft's default sends the menu's changes to the client.
     */
    public void slotsChanged(Container container) {}

    public ItemStack m_142621_() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }
}
