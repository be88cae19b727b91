// Stand-in for Minecraft's TransientCraftingContainer: a crafting grid that tells its menu when a slot changes.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer implements CraftingContainer {
    private final NonNullList<ItemStack> items;
    private final AbstractContainerMenu menu;
    private final int width;
    private final int height;

    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        this.items = NonNullList.m_122780_(width * height, ItemStack.f_41583_);
        this.menu = menu;
        this.width = width;
        this.height = height;
    }

    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public int m_6643_() { return items.size(); }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }

    @Override public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        // A null menu is allowed and skipped here; Minecraft always notifies the menu.
        if (menu != null) menu.slotsChanged(this);
    }
}
