// Stand-in for Minecraft's ChestBlock: a chest, single or one half of a double chest.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH);
    public static final Property<ChestType> f_51479_ = new Property<>("type", ChestType.SINGLE);
    /** The one chest block of the host. */
    public static final ChestBlock CHEST = new ChestBlock();

    /** Direction from this half to the other half of a double chest. */
    public static Direction m_51584_(BlockState state) {
        Direction facing = state.m_61143_(FACING);
        return state.m_61143_(f_51479_) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }
}
