// Stand-in for Minecraft's AbstractMinecartContainer: a minecart with 27 item slots and a loot table id.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AbstractMinecartContainer extends Entity implements Container {
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);
    private ResourceLocation lootTable;

    public AbstractMinecartContainer(Level level) { super(EntityType.CHEST_MINECART, level); }

    public ResourceLocation m_214142_() { return lootTable; }
    public void setLootTable(ResourceLocation table) { lootTable = table; }

    @Override public int m_6643_() { return items.size(); }
    /**
     * No loot is generated here, while Minecraft's getItem first fills the slots from the loot
     * table when one is set.
     */
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }
}
