// Stand-in for Minecraft's BlockEntity: per-block data at a position, saved to a CompoundTag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockPos m_58899_() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    public void m_142339_(Level level) { this.level = level; }

    protected void saveAdditional(CompoundTag tag) {}

    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        return tag;
    }

    /**
     * This does nothing here, unlike Minecraft, where it marks the chunk for saving and updates
     * comparators.
     */
    public void m_6596_() {}
}
