// Stand-in for Minecraft's Explosion: its centre, radius, source and the blocks it will destroy.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 position;
    private final float radius;
    /**
     * This stays empty until Level.explode fills it, unlike Minecraft, whose Explosion works out
     * its own blocks.
     */
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.position = new Vec3(x, y, z);
        this.radius = radius;
    }

    public Vec3 getPosition() { return position; }
    public List<BlockPos> getToBlow() { return toBlow; }
    public Entity getExploder() { return source; }
    public float radius() { return radius; }
    public Level level() { return level; }
}
