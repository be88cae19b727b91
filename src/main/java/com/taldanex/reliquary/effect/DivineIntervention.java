/*
 * Keeps all barriers in one static list with at most one per owner, and keeps a per-level set of
 * projectile ids only while that level holds a barrier. activate adds a barrier and seeds its
 * level's index. Join and leave events keep the index current, and a full entity scan every
 * PROJECTILE_RECONCILE_TICKS corrects it. Each server tick drops expired barriers, draws their
 * outlines and tests every indexed projectile's last movement segment against the barriers in its
 * level. Hurt and explosion handlers read the same barrier list, and the boost tag written during
 * the tick is read later by onProjectileHurt.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.util.CurioHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * Divine Intervention places a temporary rectangular barrier in front of the wearer and reflects part
 * of incoming damage back to living attackers. Player-owned projectiles crossing a barrier gain a damage
 * boost, other projectiles are destroyed, and explosions do not reach blocks or entities behind it.
 */
public final class DivineIntervention {
    /**
     * Persistent-data key holding how many barrier crossings a projectile has made;
     * onProjectileHurt reads it as an exponent.
     */
    public static final String PROJECTILE_BOOST_TAG = "taldanex_reliquary_divine_intervention_boosts";
    private static final double MIN_EDGE_PARTICLES_PER_BLOCK = 1.5;
    /**
     * Interval in game ticks between full entity scans that correct the projectile index for ids
     * the join and leave events missed.
     */
    private static final int PROJECTILE_RECONCILE_TICKS = 20;
    private static final List<Barrier> BARRIERS = new ArrayList<>();
    /**
     * Per-level projectile id sets, present only for levels that currently hold a barrier;
     * releaseUnusedProjectileIndexes drops the rest.
     */
    private static final Map<ServerLevel, ProjectileIndex> PROJECTILE_INDEXES = new HashMap<>();
    /**
     * Counters of full seed and reconcile scans, exposed only through the ForTest accessors and
     * reset by clear.
     */
    private static int projectileSeedScans;
    private static int projectileReconcileScans;

    private DivineIntervention() {
    }

    public static boolean wears(LivingEntity entity) {
        return entity != null
                && ReliquaryConfig.enableDivineIntervention()
                && CurioHelper.wears(entity, TaldanexReliquary.DIVINE_INTERVENTION.get())
                && !PlayerFlags.isDeathForm(entity);
    }

    public static boolean activate(ServerPlayer player) {
        if (!wears(player)) {
            return false;
        }

        // The basis comes from the look vector and yaw, so the barrier faces wherever the player
        // is aiming, including up or down.
        Vec3[] basis = barrierBasis(player.m_20154_(), player.m_146908_());
        Vec3 normal = basis[0];
        Vec3 right = basis[1];
        Vec3 up = basis[2];
        double halfWidth = ReliquaryConfig.divineInterventionBarrierWidth() / 2.0;
        double height = ReliquaryConfig.divineInterventionBarrierHeight();
        // The centre starts at the player's position raised by half of m_20206_ and is pushed
        // along the normal by the configured distance.
        Vec3 center = new Vec3(player.m_20185_(), player.m_20186_() + player.m_20206_() / 2.0, player.m_20189_())
                .m_82549_(normal.m_82490_(ReliquaryConfig.divineInterventionBarrierDistance()));
        // Reactivating replaces the owner's previous barrier instead of stacking a second one.
        BARRIERS.removeIf(barrier -> barrier.owner().equals(player.m_20148_()));
        BARRIERS.add(new Barrier(player.m_284548_(), player.m_20148_(), center, normal, right, up,
                halfWidth, height / 2.0, player.m_284548_().m_46467_() + ReliquaryConfig.divineInterventionBarrierTicks()));
        // Seeding the index here lets projectiles already in flight be caught on the very next
        // tick.
        ensureProjectileIndex(player.m_284548_());
        releaseUnusedProjectileIndexes();
        return true;
    }

    public static void onIncomingHurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0f
                || !(event.getEntity() instanceof ServerPlayer player) || !wears(player)) {
            return;
        }
        if (HolyLightEffect.isCovenantEffect(event.getSource())) {
            return;
        }
        // Only living attackers other than the wearer are reflected against, so environmental or
        // self-caused damage is ignored.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == player) {
            return;
        }
        // Reflect a share of the damage as estimated before absorption.
        float base = DamageEstimate.beforeAbsorption(player, event.getSource(), event.getAmount());
        // Example: a 10 point estimate with a reflect percent of 25 gives 2.5 reflected damage.
        float reflected = (float) (base * ReliquaryConfig.divineInterventionReflectPercent() / 100.0);
        if (reflected <= 0.0f) {
            return;
        }
        TrueDamageLimits.hurt(attacker, reflectSource(player.m_284548_(), player), reflected);
    }

    public static void onProjectileHurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0f
                || event.getSource().m_7640_() == null) {
            return;
        }
        CompoundTag data = event.getSource().m_7640_().getPersistentData();
        int boosts = data.m_128451_(PROJECTILE_BOOST_TAG);
        if (boosts <= 0) {
            return;
        }
        double percent = ReliquaryConfig.divineInterventionProjectileDamagePercent();
        // Boosts compound: with a 50 percent bonus and 2 crossings the damage is multiplied by 1.5
        // squared, or 2.25.
        event.setAmount((float) (event.getAmount() * Math.pow(1.0 + percent / 100.0, boosts)));
    }

    public static void tickServer(MinecraftServer server) {
        // A single clock from m_129783_() is used as now for the expiry check of every barrier.
        long now = server.m_129783_().m_46467_();
        // Expired barriers are removed before indexes are released, so an index whose level just
        // lost its last barrier goes away on this tick.
        BARRIERS.removeIf(barrier -> barrier.endTick() < now);
        releaseUnusedProjectileIndexes();
        if (BARRIERS.isEmpty()) {
            return;
        }

        Map<ServerLevel, List<Barrier>> barriersByLevel = new HashMap<>();
        for (Barrier barrier : BARRIERS) {
            barriersByLevel.computeIfAbsent(barrier.level(), ignored -> new ArrayList<>()).add(barrier);
            // Outlines are drawn every tick for every live barrier, in whichever level it sits.
            drawEdges(barrier);
        }

        for (Map.Entry<ServerLevel, List<Barrier>> entry : barriersByLevel.entrySet()) {
            ServerLevel level = entry.getKey();
            List<Barrier> barriers = entry.getValue();
            ProjectileIndex index = ensureProjectileIndex(level);
            // The index's own lastReconcileTick starts at its creation time, so the first
            // corrective scan runs 20 ticks after seeding.
            if (now - index.lastReconcileTick >= PROJECTILE_RECONCILE_TICKS) {
                reconcileProjectiles(level, index);
            }

            // Iterates over a copy because dead or destroyed projectiles are removed from the set
            // inside the loop.
            for (UUID projectileId : List.copyOf(index.projectileIds)) {
                Entity entity = level.m_8791_(projectileId);
                if (!(entity instanceof Projectile projectile) || !projectile.m_6084_()) {
                    index.projectileIds.remove(projectileId);
                    continue;
                }

                // The movement segment runs from the projectile's stored previous position to its
                // current one, so a fast projectile cannot skip across a thin barrier within one
                // tick.
                Vec3 previous = new Vec3(projectile.f_19854_, projectile.f_19855_, projectile.f_19856_);
                Vec3 current = projectile.m_20182_();
                for (Barrier barrier : barriers) {
                    if (!crosses(barrier, previous, current)) {
                        continue;
                    }

                    Entity owner = projectile.m_19749_();
                    // Player-owned projectiles pass through and gain a boost, so a shot crossing
                    // two barriers in one tick gains two.
                    if (owner instanceof Player) {
                        // Player shots gain one boost per barrier crossed.
                        CompoundTag data = projectile.getPersistentData();
                        data.m_128405_(PROJECTILE_BOOST_TAG, data.m_128451_(PROJECTILE_BOOST_TAG) + 1);
                        level.m_8767_(ParticleTypes.f_123810_, current.f_82479_, current.f_82480_, current.f_82481_,
                                12, 0.18, 0.18, 0.18, 0.02);
                    } else {
                        // Other projectiles are discarded; the break stops further barrier checks
                        // on an entity that no longer exists.
                        projectile.m_146870_();
                        index.projectileIds.remove(projectileId);
                        level.m_8767_(ParticleTypes.f_123810_, current.f_82479_, current.f_82480_, current.f_82481_,
                                20, 0.25, 0.25, 0.25, 0.04);
                        break;
                    }
                }
            }
        }
    }

    public static void onProjectileJoin(EntityJoinLevelEvent event) {
        // Client levels and non-projectiles are ignored, and a level without an index needs no
        // bookkeeping because ensureProjectileIndex seeds it from a full scan when a barrier
        // appears.
        if (event.getLevel().m_5776_() || !(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Projectile projectile)) {
            return;
        }
        ProjectileIndex index = PROJECTILE_INDEXES.get(level);
        if (index != null) {
            index.projectileIds.add(projectile.m_20148_());
        }
    }

    public static void onProjectileLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Projectile projectile)) {
            return;
        }
        ProjectileIndex index = PROJECTILE_INDEXES.get(level);
        if (index != null) {
            index.projectileIds.remove(projectile.m_20148_());
        }
    }

    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Explosion explosion = event.getExplosion();
        ServerLevel level = (ServerLevel) event.getLevel();
        Vec3 origin = explosion.getPosition();
        // Drops every block and entity target whose straight line from the explosion origin passes
        // through a barrier in the same level.
        event.getAffectedBlocks().removeIf(block -> blocked(level, origin, Vec3.m_82512_(block)));
        event.getAffectedEntities().removeIf(entity -> blocked(level, origin, entity.m_20182_()));
    }

    /**
     * Removes only barriers owned by this player, then releases any level index left without a
     * barrier.
     */
    public static void forget(ServerPlayer player) {
        if (player != null) {
            BARRIERS.removeIf(barrier -> barrier.owner().equals(player.m_20148_()));
            releaseUnusedProjectileIndexes();
        }
    }

    /**
     * Resets all static state, including the scan counters.
     */
    public static void clear() {
        BARRIERS.clear();
        PROJECTILE_INDEXES.clear();
        projectileSeedScans = 0;
        projectileReconcileScans = 0;
    }

    /**
     * Creates the index on first use and fills it from one full entity scan; later calls return
     * the existing index without scanning.
     */
    private static ProjectileIndex ensureProjectileIndex(ServerLevel level) {
        ProjectileIndex existing = PROJECTILE_INDEXES.get(level);
        if (existing != null) {
            return existing;
        }
        ProjectileIndex index = new ProjectileIndex(level.m_46467_());
        PROJECTILE_INDEXES.put(level, index);
        projectileSeedScans++;
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Projectile projectile && projectile.m_6084_()) {
                index.projectileIds.add(projectile.m_20148_());
            }
        }
        return index;
    }

    private static void reconcileProjectiles(ServerLevel level, ProjectileIndex index) {
        projectileReconcileScans++;
        index.lastReconcileTick = level.m_46467_();
        Set<UUID> found = new HashSet<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Projectile projectile && projectile.m_6084_()) {
                found.add(projectile.m_20148_());
            }
        }
        // retainAll drops ids of projectiles no longer alive in the level and addAll adds ones the
        // join event missed, leaving the set equal to the scan result.
        index.projectileIds.retainAll(found);
        index.projectileIds.addAll(found);
    }

    private static void releaseUnusedProjectileIndexes() {
        // Uses identity comparison on levels, matching the identity-keyed lookups in blocked.
        PROJECTILE_INDEXES.keySet().removeIf(level -> BARRIERS.stream()
                .noneMatch(barrier -> barrier.level() == level));
    }

    public static int indexedProjectileCountForTest(ServerLevel level) {
        ProjectileIndex index = PROJECTILE_INDEXES.get(level);
        return index == null ? 0 : index.projectileIds.size();
    }

    public static int projectileSeedScanCountForTest() {
        return projectileSeedScans;
    }

    public static int projectileReconcileScanCountForTest() {
        return projectileReconcileScans;
    }

    public static void reconcileProjectileIndexForTest(ServerLevel level) {
        ProjectileIndex index = PROJECTILE_INDEXES.get(level);
        if (index != null) {
            reconcileProjectiles(level, index);
        }
    }

    public static int barrierCount() {
        return BARRIERS.size();
    }

    public static Vec3[] barrierBasisForTest(Vec3 look, float yRot) {
        return barrierBasis(look, yRot);
    }

    public static Vec3 barrierNormalForTest(ServerPlayer player) {
        for (Barrier barrier : BARRIERS) {
            if (barrier.owner().equals(player.m_20148_())) {
                return barrier.normal();
            }
        }
        // Returns Vec3.f_82478_ when the player owns no barrier.
        return Vec3.f_82478_;
    }

    public static Vec3 barrierCenterForTest(ServerPlayer player) {
        for (Barrier barrier : BARRIERS) {
            if (barrier.owner().equals(player.m_20148_())) {
                return barrier.center();
            }
        }
        return Vec3.f_82478_;
    }

    public static boolean barrierSegmentHitsForTest(Vec3 center, Vec3 normal, Vec3 right, Vec3 up,
            double halfWidth, double halfHeight, Vec3 from, Vec3 to) {
        return segmentHits(center, normal, right, up, halfWidth, halfHeight, from, to);
    }

    private static boolean blocked(ServerLevel level, Vec3 from, Vec3 to) {
        for (Barrier barrier : BARRIERS) {
            if (barrier.level() == level && segmentHits(barrier, from, to)) {
                return true;
            }
        }
        return false;
    }

    private static boolean crosses(Barrier barrier, Vec3 previous, Vec3 current) {
        return segmentHits(barrier, previous, current);
    }

    private static boolean segmentHits(Barrier barrier, Vec3 from, Vec3 to) {
        return segmentHits(barrier.center(), barrier.normal(), barrier.right(), barrier.up(),
                barrier.halfWidth(), barrier.halfHeight(), from, to);
    }

    /**
     * Finds where the segment meets the barrier plane with parameter t along from to to, then
     * checks that point against the rectangle's half extents on the right and up axes. Example:
     * centre at origin, normal (0,0,1), from (0,0,-1) to (0,0,1) gives t = 0.5 and a point at the
     * centre, which hits.
     */
    private static boolean segmentHits(Vec3 center, Vec3 normal, Vec3 rightAxis, Vec3 upAxis,
            double halfWidth, double halfHeight, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double denominator = delta.m_82526_(normal);
        // A segment almost parallel to the plane never counts as a crossing, which also avoids
        // dividing by a near-zero value.
        if (Math.abs(denominator) < 1.0e-7) {
            return false;
        }
        Vec3 offset = center.m_82546_(from);
        double t = offset.m_82526_(normal) / denominator;
        // Intersections before the start or past the end of the segment are outside this tick's
        // movement.
        if (t < 0.0 || t > 1.0) {
            return false;
        }
        Vec3 point = from.m_82549_(delta.m_82490_(t)).m_82546_(center);
        double right = Math.abs(point.m_82526_(rightAxis));
        double up = Math.abs(point.m_82526_(upAxis));
        return right <= halfWidth && up <= halfHeight;
    }

    private static Vec3[] barrierBasis(Vec3 look, float yRot) {
        // Flattens the look vector by keeping its first and third components; when both are nearly
        // zero the player is looking straight up or down, and the yaw supplies the horizontal
        // direction instead.
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontal.m_82556_() < 1.0e-8) {
            double yaw = Math.toRadians(yRot);
            horizontal = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        }
        horizontal = horizontal.m_82541_();
        // A near-zero look vector falls back to the horizontal direction for the normal.
        Vec3 normal = look.m_82556_() < 1.0e-8 ? horizontal : look.m_82541_();
        Vec3 right = normal.m_82537_(new Vec3(0.0, 1.0, 0.0));
        // Each fallback covers a normal that leaves the previous result near zero, ending with a
        // fixed first-axis vector so right is never zero before normalising.
        if (right.m_82556_() < 1.0e-8) {
            right = normal.m_82537_(horizontal);
        }
        if (right.m_82556_() < 1.0e-8) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.m_82541_();
        Vec3 up = right.m_82537_(normal).m_82541_();
        return new Vec3[] { normal, right, up };
    }

    private static void drawEdges(Barrier barrier) {
        double width = barrier.halfWidth() * 2.0;
        double height = barrier.halfHeight() * 2.0;
        int count = edgeParticleCount(ReliquaryConfig.divineInterventionEdgeParticles(), width, height);
        if (count <= 0) {
            return;
        }
        double perimeter = 2.0 * (width + height);
        // Alternating a half-step offset on odd and even ticks places this tick's particles
        // between last tick's, so the outline looks denser.
        double phase = (barrier.level().m_46467_() & 1L) == 0L ? 0.0 : 0.5;
        for (int index = 0; index < count; index++) {
            // Maps each particle to a distance along the perimeter, walking the bottom edge, then
            // right, top and left. Example: width 4, height 2, 12 particles, phase 0: particle 0
            // sits at distance 0.5 on the bottom edge at horizontal -0.375.
            double distance = ((index + 0.5 + phase) / count) * perimeter % perimeter;
            double horizontal;
            double vertical;
            if (distance < width) {
                horizontal = -0.5 + distance / width;
                vertical = -0.5;
            } else if (distance < width + height) {
                horizontal = 0.5;
                vertical = -0.5 + (distance - width) / height;
            } else if (distance < width * 2.0 + height) {
                horizontal = 0.5 - (distance - width - height) / width;
                vertical = 0.5;
            } else {
                horizontal = -0.5;
                vertical = 0.5 - (distance - width * 2.0 - height) / height;
            }
            // horizontal and vertical range from -0.5 to 0.5, so scaling by full width and height
            // lands the point on the rectangle's edge.
            Vec3 point = barrier.center()
                    .m_82549_(barrier.right().m_82490_(horizontal * width))
                    .m_82549_(barrier.up().m_82490_(vertical * height));
            barrier.level().m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_,
                    1, 0.015, 0.015, 0.015, 0.0);
        }
    }

    /**
     * Compute the perimeter-density floor for wall-edge particles. Larger walls receive enough particles
     * to render as a solid outline rather than a sparse dash. The configured count remains a lower
     * bound so users can intentionally make the outline denser.
     */
    public static int edgeParticleCount(int configured, double width, double height) {
        // A configured count of zero or less turns the outline off, whatever the barrier's size.
        if (configured <= 0) return 0;
        // Each side is treated as at least half a block. Example: a 4 by 3 wall has a 14 block
        // perimeter, giving a floor of ceil(21) = 21, so a configured 8 becomes 21.
        double perimeter = 2.0 * (Math.max(0.5, width) + Math.max(0.5, height));
        int densityFloor = (int) Math.ceil(perimeter * MIN_EDGE_PARTICLES_PER_BLOCK);
        return Math.max(configured, densityFloor);
    }

    private static DamageSource reflectSource(ServerLevel level, ServerPlayer player) {
        Registry<DamageType> registry = level.m_9598_().m_175515_(Registries.f_268580_);
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_,
                TaldanexReliquary.id("divine_intervention_reflect"));
        // If the custom damage type is not registered, the source from m_269111_().m_269425_() is
        // used instead of one naming the player.
        Holder.Reference<DamageType> holder = registry.m_203636_(key).orElse(null);
        return holder == null ? level.m_269111_().m_269425_()
                : new DamageSource(holder, player, player);
    }

    /**
     * lastReconcileTick is the game time of the last full scan or of creation; projectileIds holds
     * ids of projectiles seen alive in the level.
     */
    private static final class ProjectileIndex {
        private final Set<UUID> projectileIds = new HashSet<>();
        private long lastReconcileTick;

        private ProjectileIndex(long lastReconcileTick) {
            this.lastReconcileTick = lastReconcileTick;
        }
    }

    /**
     * One active barrier in a level, with a unit basis, half sizes along right and up, and the
     * last game time at which it still exists.
     */
    private record Barrier(ServerLevel level, UUID owner, Vec3 center, Vec3 normal, Vec3 right,
            Vec3 up, double halfWidth, double halfHeight, long endTick) {
    }
}
