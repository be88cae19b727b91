// Stand-in for Minecraft's DamageSource: a damage type holder plus the direct and causing entities.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity, causingEntity;
    private final Vec3 sourcePosition;

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing, Vec3 position) {
        this.type = type;
        this.directEntity = direct;
        this.causingEntity = causing;
        this.sourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) { this(type, direct, causing, null); }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public Holder<DamageType> m_269150_() { return type; }
    public Entity m_7640_() { return directEntity; }
    public Entity m_7639_() { return causingEntity; }
    public Vec3 m_7270_() { return sourcePosition != null ? sourcePosition : directEntity != null ? directEntity.m_20182_() : null; }
    public String m_19385_() { return type.m_203334_().msgId(); }
    public boolean m_269533_(TagKey<DamageType> tag) { return type.m_203656_(tag); }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.m_203565_(key); }

    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
