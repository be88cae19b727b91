// Stand-in for Minecraft's BlockEntity: per-block data at a position, saved to a CompoundTag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    private BlockState blockState;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.f_58858_ = pos;
        this.blockState = state;
    }

    public BlockPos m_58899_() { return f_58858_; }

    public BlockState m_58900_() { return blockState; }

    public void m_142339_(Level level) { f_58857_ = level; }

    protected void m_183515_(CompoundTag tag) {}

    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public void m_6596_() {}
}
