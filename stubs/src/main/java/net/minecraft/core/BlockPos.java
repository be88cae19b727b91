// Stand-in for Minecraft's BlockPos: an integer block position.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public record BlockPos(int getX, int getY, int getZ) {
    public static BlockPos m_274446_(Vec3 p) {
        return new BlockPos(Mth.floor(p.f_82479_), Mth.floor(p.f_82480_), Mth.floor(p.f_82481_));
    }

    public BlockPos m_121945_(Direction d) {
        return new BlockPos(getX + d.m_122429_(), getY + d.m_122430_(), getZ + d.m_122431_());
    }
}
