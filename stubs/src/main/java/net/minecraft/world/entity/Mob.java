// Stand-in for Minecraft's Mob: a living entity with an attack target and an experience reward.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private LivingEntity target;
    public int xpReward;

    public Mob(EntityType<?> type, Level level) { super(type, level); }

    public LivingEntity m_5448_() { return target; }
    /**
     * Posts no LivingChangeTargetEvent here, unlike Forge's Mob.
     */
    public void m_6710_(LivingEntity target) { this.target = target; }
    @Override public int getExperienceReward() { return xpReward; }
}
