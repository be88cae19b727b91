package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.util.CurioHelper;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Hex Seal: a bearer's hits may mark their target, and a cast marks every valid target in
 * a cone. Marked entities take a percentage more damage, and part of each hit is passed on
 * as hex-transfer damage to other marked entities nearby. A dying marked entity spreads half
 * of its remaining mark to nearby non-players.
 *
 * <p>Hex-transfer damage and sacred verdict damage are neither raised nor transferred, so
 * transfers cannot feed back into themselves.
 */
public final class HexSeal {
    /** Fraction of the cast range at which each ring is drawn, innermost to outermost. */
    private static final double[] CAST_RING_FRACTIONS = {0.35, 0.70, 1.00};
    /**
     * Particle count per ring, paired by index with CAST_RING_FRACTIONS, so both arrays must keep
     * the same length.
     */
    private static final int[] CAST_RING_PARTICLES = {12, 20, 32};
    /** Rays drawn along the cone's edge, sampled from near the caster out to full range. */
    private static final int CAST_RAY_COUNT = 8;
    /**
     * Samples per ray. The first sample already sits past 1.0: with range 8, sample 1 lands at 1 +
     * 7 * 1 / 7 = 2 and sample 7 at 8.
     */
    private static final int CAST_RAY_SAMPLES = 7;
    /**
     * Damage type of transferred hits. Such hits are never raised and never transfer again.
     */
    private static final ResourceKey<DamageType> TRANSFER_TYPE =
            ResourceKey.m_135785_(Registries.f_268580_, TaldanexReliquary.id("hex_transfer"));

    /** Sealed target -> game time at which the mark runs out. Server-authoritative state. */
    private static final Map<UUID, Long> MARKS = new HashMap<>();

    /** One scheduled transfer per marked origin; the strongest wins, the earliest on ties. */
    private static final Map<TransferOrigin, PendingTransfer> TRANSFERS = new HashMap<>();

    /**
     * Arrival counter that breaks ties between equal transfers. It is reset whenever pending
     * transfers are drained or cleared.
     */
    private static long nextTransferOrder;

    /**
     * Null means the random roll decides.
     */
    private static Boolean forcedProc;

    /**
     * Equality covers level, victim and position, so one victim hit at two different positions in
     * the same tick yields two separate buckets.
     */
    private record TransferOrigin(ServerLevel level, UUID target, Vec3 center) {}

    /**
     * The order is the arrival index within the current tick, used only to break ties on amount.
     */
    private record PendingTransfer(TransferOrigin origin, double amount,
                                   DamageSource source, long order) {}

    private HexSeal() {}

    /** Whether the entity wears the seal while it is enabled and not in death form. */
    public static boolean wears(LivingEntity bearer) {
        return bearer != null
                && ReliquaryConfig.enableHexSeal()
                && CurioHelper.wears(bearer, TaldanexReliquary.HEX_SEAL.get())
                && !PlayerFlags.isDeathForm(bearer);
    }

    /** Raises damage taken by a marked entity and schedules a share of it for transfer. */
    public static void onIncomingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Only uncanceled, positive hits on a marked victim in a server level are raised or
        // transferred.
        if (event.isCanceled()
                || event.getAmount() <= 0.0F
                || !(victim.m_9236_() instanceof ServerLevel level)
                || !marked(victim)) {
            return;
        }

        DamageSource source = event.getSource();
        // Without this, transfer damage landing on a marked sibling would be raised and passed on
        // again every tick.
        if (isSacredVerdict(source) || isHexTransfer(source)) return;

        double raisePercent = ReliquaryConfig.hexSealDamageTakenPercent();
        // With 10 damage and a 25 percent raise, the hit becomes 12.5.
        event.setAmount((float) (event.getAmount() * (1.0 + raisePercent / 100.0)));

        // The transfer share is taken from the raised amount: 12.5 at 40 percent gives 5.0.
        double excess = event.getAmount() * ReliquaryConfig.hexSealTransferPercent() / 100.0;
        TransferOrigin origin = new TransferOrigin(level, victim.m_20148_(),
                victim.m_20182_());
        // A zero or negative share schedules nothing.
        if (excess > 0.0) {
            TRANSFERS.merge(origin,
                    new PendingTransfer(origin, excess, source, nextTransferOrder++),
                    HexSeal::strongerTransfer);
        }
    }

    /**
     * Rolls for a mark when a seal-wearing player hits something else. Divine damage never procs,
     * except golden razor hits.
     */
    public static void onOutgoingHurt(LivingHurtEvent event) {
        if (event.isCanceled()
                || event.getAmount() <= 0.0F
                || (HolyLightEffect.isDivine(event.getSource())
                    && !HolyLightEffect.isGoldenRazor(event.getSource()))) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof ServerPlayer player)
                || player == event.getEntity()
                || !wears(player)) {
            return;
        }
        // The player's random value is scaled by 100 and compared with the configured percent.
        boolean succeeded = forcedProc != null
                ? forcedProc
                : player.m_217043_().m_188501_() * 100.0F
                < ReliquaryConfig.hexSealProcChancePercent();
        if (succeeded) applyMark(event.getEntity(), ReliquaryConfig.hexSealProcTicks());
    }

    /** Marks every valid target inside the cast cone, however many there are. */
    public static boolean activate(ServerPlayer player) {
        // Without the seal nothing is marked or drawn, and the cast reports failure.
        if (!wears(player)) return false;

        Vec3 look = player.m_20154_().m_82541_();
        double range = ReliquaryConfig.hexSealCastRange();
        // The cone angle is clamped to 1..360 degrees and halved. At 90 degrees minimumDot is cos
        // 45° ≈ 0.707; at 360 it is -1, so every direction passes.
        double halfAngle = Math.toRadians(Math.max(1.0,
                Math.min(360.0, ReliquaryConfig.hexSealCastAngleDegrees())) / 2.0);
        double minimumDot = Math.cos(halfAngle);
        // The box only narrows the search; the distance and angle checks decide. A target whose
        // eyes coincide with the player's has a zero offset, so it passes only when the cone is
        // 180 degrees or wider.
        List<LivingEntity> marked = player.m_284548_().m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(range),
                entity -> Godhead.isAuraTarget(player, entity)
                && entity.m_20270_(player) <= range
                && normalizedOffset(player, entity).m_82526_(look) >= minimumDot);
        for (LivingEntity victim : marked) {
            applyMark(victim, ReliquaryConfig.hexSealCastTicks());
        }
        // The cone is drawn and success returned even when nothing was marked.
        drawCastCone(player, look, halfAngle, range);
        return true;
    }

    /**
     * Draws the cone at the exact radius and angle the cast reaches, so the caster sees the
     * true rim and range.
     */
    private static void drawCastCone(ServerPlayer player, Vec3 look,
                                     double maxAngleRadians, double range) {
        // Horizontal facing, used for the basis when the look vector is vertical.
        Vec3 fallbackHorizontal = new Vec3(
                player.m_6350_().m_122429_(), 0.0, player.m_6350_().m_122431_());
        Vec3[] basis = castBasis(look, fallbackHorizontal);
        Vec3 forward = basis[0];
        Vec3 right = basis[1];
        Vec3 up = basis[2];
        Vec3 origin = player.m_146892_();
        ServerLevel level = player.m_284548_();

        for (int ring = 0; ring < CAST_RING_FRACTIONS.length; ring++) {
            int count = CAST_RING_PARTICLES[ring];
            double distance = range * CAST_RING_FRACTIONS[ring];
            // Only the outermost ring uses the rim particle.
            boolean rim = ring == CAST_RING_FRACTIONS.length - 1;
            for (int i = 0; i < count; i++) {
                double phi = 2.0 * Math.PI * i / count;
                // The drawing goes through the same method the tests probe, so both share one
                // boundary.
                Vec3 point = coneBoundaryPointForTest(
                        origin, forward, right, up, maxAngleRadians, distance, phi);
                level.m_8767_(
                        rim ? ParticleTypes.f_123745_ : ParticleTypes.f_123746_,
                        point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        for (int ray = 0; ray < CAST_RAY_COUNT; ray++) {
            double phi = 2.0 * Math.PI * ray / CAST_RAY_COUNT;
            Vec3 direction = coneDirection(forward, right, up, maxAngleRadians, phi);
            for (int sample = 1; sample <= CAST_RAY_SAMPLES; sample++) {
                double distance = 1.0
                        + (range - 1.0) * sample / CAST_RAY_SAMPLES;
                Vec3 point = origin.m_82549_(direction.m_82490_(distance));
                level.m_8767_(ParticleTypes.f_123745_,
                        point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }

    /** Test probe for the exact aim basis used by the cone renderer. */
    public static Vec3[] castBasisForTest(Vec3 look, Vec3 fallbackHorizontal) {
        return castBasis(look, fallbackHorizontal);
    }

    /** Test probe for the exact visible cone-shell boundary. */
    public static Vec3 coneBoundaryPointForTest(Vec3 origin, Vec3 forward, Vec3 right,
                                                Vec3 up, double maxAngleRadians,
                                                double distance, double phi) {
        return origin.m_82549_(coneDirection(forward, right, up, maxAngleRadians, phi)
                .m_82490_(distance));
    }

    /**
     * Builds an orthonormal forward, right, up basis. A zero look falls back to (0, 0, -1).
     */
    private static Vec3[] castBasis(Vec3 look, Vec3 fallbackHorizontal) {
        Vec3 forward = look.m_82556_() < 1.0e-8
                ? new Vec3(0.0, 0.0, -1.0)
                : look.m_82541_();
        Vec3 right = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        // Looking straight up or down makes the cross product with world up vanish, so the
        // horizontal facing is used, and (1, 0, 0) is used when that vanishes too.
        if (right.m_82556_() < 1.0e-8) {
            Vec3 fallback = fallbackHorizontal.m_82556_() < 1.0e-8
                    ? new Vec3(1.0, 0.0, 0.0)
                    : fallbackHorizontal.m_82541_();
            right = forward.m_82537_(fallback);
        }
        if (right.m_82556_() < 1.0e-8) right = new Vec3(1.0, 0.0, 0.0);
        right = right.m_82541_();
        // up is perpendicular to both right and forward, completing the basis.
        Vec3 up = right.m_82537_(forward).m_82541_();
        return new Vec3[] {forward, right, up};
    }

    private static Vec3 coneDirection(Vec3 forward, Vec3 right, Vec3 up,
                                      double maxAngleRadians, double phi) {
        Vec3 radial = right.m_82490_(Math.cos(phi))
                .m_82549_(up.m_82490_(Math.sin(phi)))
                .m_82541_();
        double sine = Math.sin(maxAngleRadians);
        if (sine < 1.0e-5) return radial;
        return forward.m_82490_(Math.cos(maxAngleRadians))
                .m_82549_(radial.m_82490_(sine))
                .m_82541_();
    }

    /** Expires marks and delivers the pending transfers. Server thread only. */
    public static void tickServer(MinecraftServer server) {
        // Expired marks are purged before delivery, so transfers only reach targets still marked.
        synchronizeMarkers(server);
        if (TRANSFERS.isEmpty()) return;

        // Pending transfers are snapshotted and cleared before any damage is dealt. Hurt events
        // fired during delivery then queue into the next tick instead of this loop.
        Map<TransferOrigin, PendingTransfer> due = new HashMap<>(TRANSFERS);
        TRANSFERS.clear();
        nextTransferOrder = 0L;
        Holder.Reference<DamageType> type = server
                .m_206579_()
                .m_175515_(Registries.f_268580_)
                .m_203636_(TRANSFER_TYPE)
                .orElse(null);
        // If the transfer damage type is not registered, this tick's drained transfers are
        // dropped, not retried.
        if (type == null) return;

        double radius = ReliquaryConfig.hexSealTransferRadius();
        double radiusSqr = radius * radius;
        boolean includePlayers = ReliquaryConfig.hexSealPlayersReceiveTransferDamage();
        Map<LivingEntity, PendingTransfer> targets = new IdentityHashMap<>();
        for (Map.Entry<TransferOrigin, PendingTransfer> pair : due.entrySet()) {
            TransferOrigin origin = pair.getKey();
            PendingTransfer transfer = pair.getValue();
            Vec3 center = origin.center();
            List<LivingEntity> nearby = origin.level().m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(radius + 1.0e-6),
                    other -> other.m_6084_()
                            && !origin.target().equals(other.m_20148_())
                            && (includePlayers || !(other instanceof Player))
                            && other.m_20238_(center) <= radiusSqr
                            && marked(other));
            for (LivingEntity sibling : nearby) {
                // Each sibling receives a single transfer per tick, the strongest over all
                // origins, never a sum.
                targets.merge(sibling, transfer, HexSeal::strongerTransfer);
            }
        }

        targets.forEach((sibling, transfer) -> {
            // Skips siblings that died or changed level since the transfer was scheduled.
            if (!sibling.m_6084_() || sibling.m_9236_() != transfer.origin().level()) return;
            DamageSource original = transfer.source();
            DamageSource transferSource = new DamageSource(
                    type, original.m_7640_(), original.m_7639_());
            sibling.f_19802_ = 0;
            TrueDamageLimits.hurtWithoutKnockback(
                    sibling, transferSource, (float) transfer.amount());
        });
    }

    /**
     * The larger amount wins; on equal amounts the lower order, meaning the earlier arrival, wins.
     */
    private static PendingTransfer strongerTransfer(
            PendingTransfer first, PendingTransfer second) {
        if (second.amount() > first.amount()) return second;
        if (second.amount() == first.amount() && second.order() < first.order()) {
            return second;
        }
        return first;
    }

    /** A dying marked entity passes half of its remaining mark to nearby non-players. */
    public static void onDeath(LivingEntity dead) {
        // The marker is removed before the mark lookup, so it is cleared even when no mark is
        // recorded.
        CovenantMarkerEffects.remove(dead, TaldanexReliquary.HEX_SEAL_EFFECT.get());
        Long until = MARKS.remove(dead.m_20148_());
        if (until == null) return;

        long now = dead.m_9236_().m_46467_();
        // Half of the remaining ticks, rounded down: 130 left passes 65. Fewer than 20 inherited
        // ticks, including an already lapsed mark, spread nothing.
        int inherited = (int) ((until - now) / 2);
        if (inherited < 20) return;

        double radius = ReliquaryConfig.hexSealSpreadRadius();
        List<LivingEntity> victims = dead.m_9236_().m_6443_(LivingEntity.class,
                dead.m_20191_().m_82400_(radius),
                e -> e != dead
                        && !(e instanceof Player)
                        && e.m_20270_(dead) <= radius);
        for (LivingEntity victim : victims) {
            // applyMark keeps the longer of the existing and inherited marks.
            applyMark(victim, inherited);
        }
    }

    /** Whether a living thing currently carries the mark. */
    public static boolean marked(LivingEntity entity) {
        return remainingTicks(entity) > 0;
    }

    /** The mark's remaining time in ticks, without mutating expired state. */
    public static int remainingTicks(LivingEntity entity) {
        if (entity == null) return 0;
        Long until = MARKS.get(entity.m_20148_());
        // Clamped at zero and never removes expired entries; synchronizeMarkers does that.
        return until == null ? 0 : (int) Math.max(0L, until - entity.m_9236_().m_46467_());
    }

    /** Mirrors the mark's current state onto the entity's marker effect. */
    public static void reconcileMarker(LivingEntity entity) {
        Long until = MARKS.get(entity.m_20148_());
        if (until != null && until > entity.m_9236_().m_46467_()) {
            CovenantMarkerEffects.mirror(entity,
                    TaldanexReliquary.HEX_SEAL_EFFECT.get(),
                    until);
        } else {
            CovenantMarkerEffects.remove(entity,
                    TaldanexReliquary.HEX_SEAL_EFFECT.get());
        }
    }

    /** Releases every server-scoped reference. */
    public static void clear() {
        MARKS.clear();
        TRANSFERS.clear();
        nextTransferOrder = 0L;
        forcedProc = null;
    }

    /** Forces the proc outcome for tests; null restores the random roll. */
    public static void setForcedProcForTest(Boolean value) {
        forcedProc = value;
    }

    /** Applies a mark through the same duration arbitration production procs use. */
    public static void applyMarkForTest(LivingEntity target, int ticks) {
        applyMark(target, ticks);
    }

    /** The number of transfer buckets currently awaiting the next server tick. */
    public static int pendingTransferCountForTest() {
        return TRANSFERS.size();
    }

    private static void applyMark(LivingEntity target, int ticks) {
        if (target == null || !target.m_6084_() || ticks <= 0) return;

        long until = target.m_9236_().m_46467_() + ticks;
        // Merging with max means a shorter new mark never shortens an existing one: 100 ticks left
        // plus a 60-tick mark stays at 100.
        long mergedUntil = MARKS.merge(target.m_20148_(), until, Math::max);
        // The marker mirrors the resulting expiry, not the requested duration.
        CovenantMarkerEffects.mirror(target,
                TaldanexReliquary.HEX_SEAL_EFFECT.get(),
                mergedUntil);
    }

    /** Expires marks and keeps the marker effect in sync with the remaining ones. */
    private static void synchronizeMarkers(MinecraftServer server) {
        long now = server.m_129783_().m_46467_();
        MARKS.entrySet().removeIf(entry -> {
            // An expired entry is dropped whether or not its entity is found. A live entry stays
            // even when its entity is not found; only the mirror is skipped.
            LivingEntity target = CovenantMarkerEffects.findEntity(server, entry.getKey());
            if (entry.getValue() <= now) {
                CovenantMarkerEffects.remove(target, TaldanexReliquary.HEX_SEAL_EFFECT.get());
                return true;
            }
            if (target != null && target.m_6084_()) {
                CovenantMarkerEffects.mirror(target,
                        TaldanexReliquary.HEX_SEAL_EFFECT.get(),
                        entry.getValue());
            }
            return false;
        });
    }

    /** Unit vector from the player's eyes toward the target's eyes, zero if they coincide. */
    private static Vec3 normalizedOffset(ServerPlayer player, LivingEntity target) {
        Vec3 offset = target.m_146892_().m_82546_(player.m_146892_());
        // Compares squared length, so offsets shorter than 0.001 count as coincident.
        return offset.m_82556_() < 1.0e-6 ? Vec3.f_82478_ : offset.m_82541_();
    }

    private static boolean isSacredVerdict(DamageSource source) {
        return HolyLightEffect.isSacredVerdictDamage(source);
    }

    private static boolean isHexTransfer(DamageSource source) {
        return source != null && source.m_276093_(TRANSFER_TYPE);
    }
}
