// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container filled from its loot table when first opened.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    protected ResourceLocation lootTable;
    protected long lootTableSeed;
    private final NonNullList<ItemStack> items;

    protected RandomizableContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        this.items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public void setLootTable(ResourceLocation table, long seed) {
        lootTable = table;
        lootTableSeed = seed;
    }

    /** Fills the container from its loot table (once), as Minecraft does when a player opens it. */
    public void unpackLootTable(Player player) {
        if (lootTable == null || !(level instanceof ServerLevel level)) return;
        LootTable table = standin.GameData.lootData().m_278676_(lootTable);
        lootTable = null;
        LootParams.Builder params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(worldPosition));
        if (player != null) params.m_287239_(player.m_36336_()).m_287286_(LootContextParams.f_81455_, player);
        table.fill(this, params.m_287235_(LootContextParamSets.f_81411_), lootTableSeed);
    }

    @Override protected void saveAdditional(CompoundTag tag) {
        // Once the loot is unpacked nothing is written, unlike Minecraft, where the items are then
        // saved.
        if (lootTable == null) return;
        tag.putString("LootTable", lootTable.toString());
        if (lootTableSeed != 0L) tag.m_128356_("LootTableSeed", lootTableSeed);
    }

    @Override public int m_6643_() { return items.size(); }

    @Override public ItemStack m_8020_(int slot) {
        unpackLootTable(null);
        return items.get(slot);
    }

    @Override public void m_6836_(int slot, ItemStack stack) {
        unpackLootTable(null);
        // The stack is stored as given, unlike Minecraft, which trims its count to the container's
        // stack limit.
        items.set(slot, stack);
        m_6596_();
    }
}
