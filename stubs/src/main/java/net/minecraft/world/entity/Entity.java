// Stand-in for Minecraft's Entity: type, level, UUID, position, motion, rotation, removal and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_, deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private boolean removed, invulnerable;
    private final CompoundTag persistentData = new CompoundTag();
    protected final RandomSource random = RandomSource.create();
    public double f_19854_, f_19855_, f_19856_;
    public int f_19797_;
    public int f_19802_;
    public boolean f_19864_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public CompoundTag getPersistentData() { return persistentData; }
    public RandomSource m_217043_() { return random; }
    public DamageSources m_269291_() { return level.m_269111_(); }

    public Component m_7755_() {
        ResourceLocation id = EntityType.idOf(type);
        return Component.m_237115_("entity." + id.m_135827_() + "." + id.m_135815_());
    }

    public Vec3 m_20182_() { return position; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }

    /** Moves the entity; the previous-tick position follows only on tick. */
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public float m_146908_() { return yRot; }
    public float getXRot() { return xRot; }
    public void setRot(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }

    public Vec3 m_20154_() {
        float pitch = xRot * ((float) Math.PI / 180F), yaw = -yRot * ((float) Math.PI / 180F);
        float cosYaw = Mth.m_14089_(yaw), sinYaw = Mth.m_14031_(yaw), cosPitch = Mth.m_14089_(pitch);
        return new Vec3(sinYaw * cosPitch, -Mth.m_14031_(pitch), cosYaw * cosPitch);
    }

    public Direction m_6350_() {
        return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[Mth.floor(yRot / 90.0 + 0.5) & 3];
    }

    public float m_20206_() { return type.height(); }
    /**
     * Height times 0.85 for every type here, players too; Minecraft's standing player uses 1.62.
     */
    public float getEyeHeight() { return type.height() * 0.85F; }
    public Vec3 m_146892_() { return position.m_82549_(new Vec3(0, getEyeHeight(), 0)); }

    public AABB m_20191_() {
        double w = type.width() / 2.0;
        return new AABB(m_20185_() - w, m_20186_(), m_20189_() - w, m_20185_() + w, m_20186_() + type.height(), m_20189_() + w);
    }

    public double m_20238_(Vec3 p) { return position.m_82557_(p); }
    public double m_20280_(Entity other) { return m_20238_(other.position); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isInvulnerable() { return invulnerable; }

    /**
     * Returns false without marking the entity hurt; Minecraft's Entity sets f_19864_ unless the
     * entity is invulnerable to the source.
     */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }

    /** Removes the entity from its level (which fires EntityLeaveLevelEvent). */
    public void m_146870_() {
        if (removed) return;
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    /** One game tick: remembers the old position and counts the tick (moving things add their motion). */
    public void tick() {
        // Minecraft's level, not Entity.tick, stores the old position and counts f_19797_ before
        // calling tick; here both happen in tick, so a subclass that skips super.tick also skips
        // them.
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19797_++;
        if (f_19802_ > 0) f_19802_--;
    }
}
