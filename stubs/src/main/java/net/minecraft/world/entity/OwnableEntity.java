// Stand-in for Minecraft's OwnableEntity: an entity with an owner (tamed animals).
package net.minecraft.world.entity;

public interface OwnableEntity {
    LivingEntity m_269323_();
}
