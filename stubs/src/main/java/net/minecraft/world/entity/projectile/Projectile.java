// Stand-in for Minecraft's Projectile: an owned entity that flies by its motion each tick.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    private Entity owner;

    public Projectile(EntityType<?> type, Level level) { super(type, level); }

    public Entity m_19749_() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }

    @Override public void tick() {
        super.tick();
        setPos(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_, m_20189_() + m_20184_().f_82481_);
    }
}
