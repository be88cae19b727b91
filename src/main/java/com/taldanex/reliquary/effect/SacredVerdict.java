/*
 * Tracks hits dealt by players who wear the relic, then turns each confirmed hit into an optional
 * bonus hit and a chance to mark the target, and also runs an aimed area cast. recordOutgoing
 * stores a Candidate per attacker, target and direct-entity key from the hurt event.
 * confirmLanding moves a matching candidate into CONFIRMED from the damage event. tickServer
 * expires stale state, merges confirmations that share a key and tick, applies bonus damage on
 * marked targets, and rolls for new marks. All state lives in static maps and lists shared by
 * these entry points, and the APPLYING_DEPTH counter keeps damage this class deals from being
 * recorded again or starting a nested cast.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.entity.ThrownRazor;
import com.taldanex.reliquary.entity.ThrownSpear;
import com.taldanex.reliquary.util.CurioHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** 神圣裁决：记录佩戴者的命中，确认结算后对带标记的目标追加独立附伤，并按几率施加标记。 */
public final class SacredVerdict {
    public static final String PROJECTILE_ELIGIBLE_TAG = "taldanex_reliquary_sacred_verdict_eligible";
    public static final String CAST_DAMAGE_TYPE = "sacred_verdict";
    public static final String EMPOWERED_CAST_DAMAGE_TYPE = "sacred_verdict_empowered";
    public static final String BONUS_DAMAGE_TYPE = "sacred_verdict_bonus";
    /**
     * Minimum gap between accepted casts per player; with withinWindow a cast at tick 100 blocks
     * ticks 100 to 119 and allows 120.
     */
    private static final long CAST_LOCK_TICKS = 20L;
    /**
     * Minimum gap between bonus hits that share one HitKey, measured the same way as the cast
     * lock.
     */
    private static final long BONUS_LOCK_TICKS = 5L;
    /**
     * How long a recorded hit can be merged with later hits or matched by its landing, and how
     * long a confirmation is kept before tickServer drops it.
     */
    private static final long CANDIDATE_MATCH_TICKS = 3L;
    /**
     * Gap between duplicate-suppression log lines that share one log key.
     */
    private static final long DUPLICATE_LOG_INTERVAL_TICKS = 100L;
    private static final UUID NO_ENTITY = new UUID(0L, 0L);
    /**
     * Mark expiry tick per target UUID; a mark counts only while its until is greater than the
     * current game time.
     */
    private static final Map<UUID, Mark> MARKS = new HashMap<>();
    /**
     * Hits from recordOutgoing waiting for confirmLanding; tickServer drops any older than
     * CANDIDATE_MATCH_TICKS.
     */
    private static final List<Candidate> CANDIDATES = new ArrayList<>();
    /**
     * Confirmed hits waiting for the next tickServer, which processes them and then clears the
     * list.
     */
    private static final List<Confirmed> CONFIRMED = new ArrayList<>();
    /**
     * Tick of each player's last accepted cast; tickServer removes entries once the cast lock has
     * passed.
     */
    private static final Map<UUID, Long> LAST_CAST_TICK = new HashMap<>();
    /**
     * Trace id of each player's last cast, kept only while the matching LAST_CAST_TICK entry
     * exists, for the duplicate-cast log.
     */
    private static final Map<UUID, Long> LAST_CAST_TRACE = new HashMap<>();
    private static final Map<HitKey, Long> LAST_BONUS_TICK = new HashMap<>();
    private static final Map<String, Long> LAST_DUPLICATE_LOG = new HashMap<>();
    /**
     * Per-thread nesting depth, greater than zero while this class is dealing its own damage.
     */
    private static final ThreadLocal<Integer> APPLYING_DEPTH = ThreadLocal.withInitial(() -> 0);
    private static final AtomicLong NEXT_CAST_TRACE_ID = new AtomicLong();
    private static final AtomicLong NEXT_BONUS_TRACE_ID = new AtomicLong();
    /**
     * Test overrides: null uses the random roll in tickServer and the real readiness check in
     * attackReady.
     */
    private static Boolean forcedProc;
    private static Boolean forcedReady;
    private static int suppressedCastCount;
    private static int suppressedBonusCount;

    private SacredVerdict() {
    }

    public static boolean wears(LivingEntity entity) {
        return entity != null
                && ReliquaryConfig.enableSacredVerdict()
                && CurioHelper.wears(entity, TaldanexReliquary.SACRED_VERDICT.get())
                && !PlayerFlags.isDeathForm(entity);
    }

    /**
     * Records qualifying hits only, so this returns early for the class's own damage, canceled or
     * non-positive amounts, divine sources other than the golden razor, attackers that are not
     * wearing players, and self-hits.
     */
    public static void recordOutgoing(LivingHurtEvent event) {
        if (isApplyingDamage() || event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        if (HolyLightEffect.isDivine(event.getSource())
                && !HolyLightEffect.isGoldenRazor(event.getSource())) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)
                || attacker == event.getEntity()
                || !wears(attacker)) {
            return;
        }

        LivingEntity target = event.getEntity();
        long now = attacker.m_284548_().m_46467_();
        // An expired mark is removed here, so hadMark means the mark was still live when the hit
        // was recorded.
        Mark mark = MARKS.get(target.m_20148_());
        if (mark != null && mark.until() <= now) {
            MARKS.remove(target.m_20148_());
            mark = null;
        }
        HitKey key = hitKey(attacker, target, event.getSource());
        String damageType = HolyLightEffect.typeId(event.getSource());
        boolean ready = attackReady(attacker, event.getSource());
        boolean hadMark = mark != null;
        // A hit on the same key within the match window is folded into the earlier candidate. The
        // first tick is kept, the damage type is added once, and the flags are ORed. Example: with
        // a candidate at tick 100, a hit at 102 merges, but a hit at 103 fails the window (103 -
        // 100 = 3) and becomes a new candidate.
        for (int index = 0; index < CANDIDATES.size(); index++) {
            Candidate existing = CANDIDATES.get(index);
            if (!existing.key().equals(key)
                    || !withinWindow(now, existing.tick(), CANDIDATE_MATCH_TICKS)) {
                continue;
            }
            CANDIDATES.set(index, new Candidate(
                    existing.tick(),
                    key,
                    mergeDamageTypes(existing.damageTypes(), damageType),
                    existing.ready() || ready,
                    existing.hadMark() || hadMark));
            return;
        }
        CANDIDATES.add(new Candidate(now, key, List.of(damageType), ready, hadMark));
    }

    /**
     * No wear check is made here because recordOutgoing already required it and tickServer checks
     * again. The key uses the same explicit attacker as recordOutgoing, so the two events produce
     * equal HitKeys.
     */
    public static void confirmLanding(LivingDamageEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
            return;
        }

        LivingEntity target = event.getEntity();
        long now = target.m_9236_().m_46467_();
        HitKey key = hitKey(attacker, target, event.getSource());
        // Scans from the newest entry and consumes at most one candidate per damage event. The
        // bonus is computed at confirmation time from the current values.
        for (int index = CANDIDATES.size() - 1; index >= 0; index--) {
            Candidate candidate = CANDIDATES.get(index);
            if (!candidate.key().equals(key)
                    || !withinWindow(now, candidate.tick(), CANDIDATE_MATCH_TICKS)) {
                continue;
            }
            CANDIDATES.remove(index);
            CONFIRMED.add(new Confirmed(candidate.tick(), now, candidate.key(),
                    candidate.damageTypes(), candidate.ready(), candidate.hadMark(),
                    requestedBonusDamage(attacker, target)));
            return;
        }
    }

    public static void tickServer(MinecraftServer server) {
        long serverNow = server.m_129783_().m_46467_();
        // Expired marks are removed before synchronizeMarkers runs, so only live marks are
        // mirrored onto entities.
        MARKS.entrySet().removeIf(entry -> entry.getValue().until() <= serverNow);
        synchronizeMarkers(server);
        LAST_CAST_TICK.entrySet().removeIf(
                entry -> !withinWindow(serverNow, entry.getValue(), CAST_LOCK_TICKS));
        // Runs after the cast-tick cleanup, so each trace id is dropped together with its cast
        // lock.
        LAST_CAST_TRACE.entrySet().removeIf(
                entry -> !LAST_CAST_TICK.containsKey(entry.getKey()));
        LAST_BONUS_TICK.entrySet().removeIf(
                entry -> !withinWindow(serverNow, entry.getValue(), BONUS_LOCK_TICKS));
        LAST_DUPLICATE_LOG.entrySet().removeIf(
                entry -> !withinWindow(serverNow, entry.getValue(), DUPLICATE_LOG_INTERVAL_TICKS));
        CANDIDATES.removeIf(candidate -> !withinWindow(serverNow, candidate.tick(), CANDIDATE_MATCH_TICKS));
        // Drops confirmations stamped later than serverNow, or stamped CANDIDATE_MATCH_TICKS or
        // more before it.
        CONFIRMED.removeIf(confirmed -> confirmed.confirmedTick() > serverNow
                || serverNow - confirmed.confirmedTick() >= CANDIDATE_MATCH_TICKS);
        if (CONFIRMED.isEmpty()) {
            return;
        }

        // 同一 tick 内同一命中键的多次结算合并为一批，不做跨 tick 合并。
        Map<BatchKey, Confirmed> merged = new LinkedHashMap<>();
        for (Confirmed confirmed : CONFIRMED) {
            BatchKey key = new BatchKey(confirmed.key(), confirmed.confirmedTick());
            Confirmed existing = merged.get(key);
            if (existing == null) {
                merged.put(key, confirmed);
                continue;
            }
            // Merged flags are ORed and the earliest record tick is kept. The bonus amount from
            // the earlier entry is kept only if that entry was both ready and marked; otherwise
            // the later entry's amount is used.
            merged.put(key, new Confirmed(
                    Math.min(existing.recordTick(), confirmed.recordTick()),
                    confirmed.confirmedTick(), confirmed.key(),
                    mergeDamageTypes(existing.damageTypes(), confirmed.damageTypes()),
                    existing.ready() || confirmed.ready(),
                    existing.hadMark() || confirmed.hadMark(),
                    existing.ready() && existing.hadMark()
                            ? existing.bonusDamage() : confirmed.bonusDamage()));
        }
        // The batch is a separate copy, so CONFIRMED can be cleared and refilled while damage is
        // dealt below; anything added then waits for the next tick.
        List<Confirmed> batch = new ArrayList<>(merged.values());
        CONFIRMED.clear();

        for (Confirmed confirmed : batch) {
            ServerPlayer attacker = server.m_6846_().m_11259_(confirmed.key().attacker());
            // Attacker and target are looked up again because either may have left, died or taken
            // the relic off since the hit was confirmed.
            if (attacker == null || !wears(attacker)) {
                continue;
            }
            Entity found = attacker.m_284548_().m_8791_(confirmed.key().target());
            if (!(found instanceof LivingEntity target) || !target.m_6084_()) {
                continue;
            }
            long now = attacker.m_284548_().m_46467_();
            // A bonus needs both flags: the target was marked when hit, and the attack was ready.
            boolean bonusEligible = confirmed.hadMark() && confirmed.ready();
            // A missing lock entry is null, which withinWindow treats as not locked. A suppressed
            // duplicate also skips the mark roll below.
            if (bonusEligible && withinWindow(now,
                    LAST_BONUS_TICK.get(confirmed.key()), BONUS_LOCK_TICKS)) {
                suppressedBonusCount++;
                logDuplicateBonus(attacker, target, confirmed.damageTypes(),
                        confirmed.key(), now, LAST_BONUS_TICK.get(confirmed.key()));
                continue;
            }
            if (bonusEligible) {
                // The lock is stamped before any damage and even when the bonus amount is zero.
                LAST_BONUS_TICK.put(confirmed.key(), now);
                float bonus = confirmed.bonusDamage();
                if (bonus > 0.0F) {
                    // 附伤前重置无敌帧，避免被原版无敌时间吞掉。
                    target.f_19802_ = 0;
                    long bonusTrace = NEXT_BONUS_TRACE_ID.incrementAndGet();
                    DamageObservation observation = new DamageObservation(target);
                    SacredVerdictTrace.begin("附伤", bonusTrace, attacker, target,
                            BONUS_DAMAGE_TYPE, bonus);
                    boolean landed;
                    try {
                        // The guard makes recordOutgoing ignore this hit and makes activate refuse
                        // any cast it triggers.
                        landed = withApplyingDamage(() -> TrueDamageLimits.hurt(target,
                                source(attacker.m_284548_(), attacker, BONUS_DAMAGE_TYPE),
                                bonus));
                    } finally {
                        SacredVerdictTrace.finish();
                    }
                    logBonusSettlement(bonusTrace, attacker, target, confirmed.damageTypes(),
                            confirmed.key(), bonus, observation.lost(target), landed, now);
                }
            }
            // The random value times 100 is compared with the configured percent; for example,
            // with a 25 percent chance a roll of 0.2 gives 20 < 25 and procs.
            boolean proc = forcedProc != null ? forcedProc
                    : attacker.m_217043_().m_188501_() * 100.0F
                            < ReliquaryConfig.sacredVerdictProcChancePercent();
            if (target.m_6084_() && proc) {
                // applyMark keeps whichever expiry is later, so a proc never shortens an existing
                // mark.
                applyMark(target, now + ReliquaryConfig.sacredVerdictProcTicks());
            }
        }
    }

    /**
     * Stores readiness at spawn time for projectiles owned by wearers, and only on the server;
     * attackReady reads this tag when the projectile lands.
     */
    public static void onProjectileJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof Projectile projectile)
                || !(projectile.m_19749_() instanceof ServerPlayer owner)
                || !wears(owner)) {
            return;
        }
        boolean ready;
        if (projectile instanceof ThrownSpear || projectile instanceof ThrownRazor) {
            ready = true;
        } else if (projectile instanceof AbstractArrow) {
            ItemStack use = owner.m_21211_();
            if (use.m_41720_() instanceof BowItem) {
                // A bow shot counts only when m_21252_ is at least 20; a crossbow shot counts when
                // m_40932_ holds for the stack or m_21252_ is zero.
                ready = owner.m_21252_() >= 20;
            } else if (use.m_41720_() instanceof CrossbowItem) {
                ready = CrossbowItem.m_40932_(use) || owner.m_21252_() == 0;
            } else {
                ready = true;
            }
        } else {
            ready = true;
        }
        projectile.getPersistentData().m_128379_(PROJECTILE_ELIGIBLE_TAG, ready);
    }

    /**
     * Checks run in this order: wear check, reentry guard, raycast, then cast lock. A cast that
     * finds no target is refused before the lock, so it does not start the lock.
     */
    public static boolean activate(ServerPlayer player) {
        if (!wears(player)) {
            return false;
        }
        // A cast requested while this class is dealing damage is refused and counted, and may be
        // logged.
        if (isApplyingDamage()) {
            suppressedCastCount++;
            long tick = player.m_284548_().m_46467_();
            logDuplicateCast(player, tick, LAST_CAST_TICK.get(player.m_20148_()),
                    LAST_CAST_TRACE.get(player.m_20148_()), "执行中重入");
            return false;
        }
        HitResult hit = raycast(player, ReliquaryConfig.sacredVerdictCastRange());
        if (hit == null || hit.m_6662_() == HitResult.Type.MISS) {
            player.m_5661_(Component.m_237115_(
                    "item.taldanex-reliquary.sacred_verdict.fail.no_target"), true);
            return false;
        }
        Vec3 center = hit.m_82450_();
        ServerLevel level = player.m_284548_();
        double radius = ReliquaryConfig.sacredVerdictCastRadius();
        float damage = ReliquaryConfig.sacredVerdictCastDamage();
        long now = level.m_46467_();
        Long last = LAST_CAST_TICK.get(player.m_20148_());
        if (withinWindow(now, last, CAST_LOCK_TICKS)) {
            suppressedCastCount++;
            logDuplicateCast(player, now, last, LAST_CAST_TRACE.get(player.m_20148_()), "冷却锁");
            return false;
        }
        // The lock and trace id are stored before any damage, so the trace id is available for
        // duplicate logs from this point on.
        LAST_CAST_TICK.put(player.m_20148_(), now);
        long castTrace = NEXT_CAST_TRACE_ID.incrementAndGet();
        LAST_CAST_TRACE.put(player.m_20148_(), castTrace);
        String castType = castDamageType(ReliquaryConfig.exactDamageGetsMultiplier());
        // Aura targets inside a cube of half-width radius around the hit point; the entity hit
        // directly is added if the cube missed it.
        List<LivingEntity> targets = new ArrayList<>(level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(radius),
                entity -> Godhead.isAuraTarget(player, entity)));
        if (hit instanceof EntityHitResult entityHit
                && entityHit.m_82443_() instanceof LivingEntity living
                && Godhead.isAuraTarget(player, living) && !targets.contains(living)) {
            targets.add(living);
        }
        logCastStart(castTrace, player, castType, targets.size(), damage, now);
        // Damage runs inside the guard, so cast hits are not recorded as candidates and a nested
        // activate is refused.
        withApplyingDamage(() -> {
            for (LivingEntity target : targets) {
                // Same reset as in the bonus path of tickServer, done for each target.
                target.f_19802_ = 0;
                DamageObservation observation = new DamageObservation(target);
                SacredVerdictTrace.begin("施法", castTrace, player, target, castType, damage);
                boolean landed;
                try {
                    landed = TrueDamageLimits.hurt(target,
                            source(level, player, castType), damage);
                } finally {
                    SacredVerdictTrace.finish();
                }
                logCastSettlement(castTrace, player, target, castType,
                        damage, observation.lost(target), landed, now);
                // Only targets that survive the hit are marked, for the configured cast mark
                // duration.
                if (target.m_6084_()) {
                    applyMark(target, now + ReliquaryConfig.sacredVerdictCastMarkTicks());
                }
            }
            return null;
        });
        // Draws 96 particles on three rings at one third, two thirds and all of the radius, raised
        // in five steps of 0.15. Example: index 4 lands on the two-thirds ring at height 0.6.
        for (int index = 0; index < 96; index++) {
            double angle = Math.PI * 2.0 * index / 96.0;
            double distance = radius * (index % 3 + 1) / 3.0;
            level.m_8767_(ParticleTypes.f_123810_,
                    center.f_82479_ + Math.cos(angle) * distance,
                    center.f_82480_ + index % 5 * 0.15,
                    center.f_82481_ + Math.sin(angle) * distance, 1, 0.02, 0.02, 0.02, 0.01);
        }
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0, 0, 0, 0);
        // Returns true once the cast runs, even if no target was found in range.
        return true;
    }

    /**
     * Removes the mark, its mirrored effect and every bonus lock on this target; pending
     * candidates are left to expire by time.
     */
    public static void onDeath(LivingEntity entity) {
        MARKS.remove(entity.m_20148_());
        CovenantMarkerEffects.remove(entity, TaldanexReliquary.SACRED_VERDICT_EFFECT.get());
        LAST_BONUS_TICK.keySet().removeIf(key -> key.target().equals(entity.m_20148_()));
    }

    /**
     * Returns false for null entities and for marks whose until is not after the entity's level
     * time.
     */
    public static boolean marked(LivingEntity entity) {
        Mark mark = entity == null ? null : MARKS.get(entity.m_20148_());
        return mark != null && mark.until() > entity.m_9236_().m_46467_();
    }

    /**
     * Either mirrors a live mark onto the entity again, or removes both the stale map entry and
     * the effect.
     */
    public static void reconcileMarker(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        Mark mark = MARKS.get(entity.m_20148_());
        if (mark != null && mark.until() > entity.m_9236_().m_46467_()) {
            CovenantMarkerEffects.mirror(entity, TaldanexReliquary.SACRED_VERDICT_EFFECT.get(), mark.until());
        } else {
            MARKS.remove(entity.m_20148_());
            CovenantMarkerEffects.remove(entity, TaldanexReliquary.SACRED_VERDICT_EFFECT.get());
        }
    }

    public static void clear() {
        MARKS.clear();
        CANDIDATES.clear();
        CONFIRMED.clear();
        LAST_CAST_TICK.clear();
        LAST_CAST_TRACE.clear();
        LAST_BONUS_TICK.clear();
        LAST_DUPLICATE_LOG.clear();
        // Removing the thread-local resets the guard only for the calling thread.
        APPLYING_DEPTH.remove();
        forcedProc = null;
        forcedReady = null;
        suppressedCastCount = 0;
        suppressedBonusCount = 0;
        NEXT_CAST_TRACE_ID.set(0L);
        NEXT_BONUS_TRACE_ID.set(0L);
    }

    public static void setForcedProcForTest(Boolean value) {
        forcedProc = value;
    }

    public static void setForcedReadyForTest(Boolean value) {
        forcedReady = value;
    }

    public static int pendingCandidateCountForTest() {
        return CANDIDATES.size();
    }

    public static void clearDebounceForTest() {
        LAST_CAST_TICK.clear();
        LAST_CAST_TRACE.clear();
        LAST_BONUS_TICK.clear();
        LAST_DUPLICATE_LOG.clear();
        suppressedCastCount = 0;
        suppressedBonusCount = 0;
    }

    /**
     * Exposes the bonus-lock window check with the same null and future-tick handling as
     * withinWindow.
     */
    public static boolean shouldDebounce(long now, Long lastTick) {
        return withinWindow(now, lastTick, BONUS_LOCK_TICKS);
    }

    public static boolean shouldDebounceCast(long now, Long lastTick) {
        return withinWindow(now, lastTick, CAST_LOCK_TICKS);
    }

    public static String castDamageType(boolean empowered) {
        return empowered ? EMPOWERED_CAST_DAMAGE_TYPE : CAST_DAMAGE_TYPE;
    }

    public static int suppressedCastCountForTest() {
        return suppressedCastCount;
    }

    public static int suppressedBonusCountForTest() {
        return suppressedBonusCount;
    }

    public static void applyMarkForTest(LivingEntity target, int ticks) {
        // Durations below one are raised to one tick, so zero or negative input still gives a
        // one-tick mark.
        applyMark(target, target.m_9236_().m_46467_() + Math.max(1, ticks));
    }

    /**
     * Skips the candidate stage and adds a confirmation directly; hadMark is taken from the
     * target's current mark.
     */
    public static void confirmForTest(ServerPlayer attacker, LivingEntity target,
            DamageSource source, boolean ready) {
        boolean hadMark = marked(target);
        HitKey key = hitKey(attacker, target, source);
        long now = target.m_9236_().m_46467_();
        CONFIRMED.add(new Confirmed(now, now, key, List.of(HolyLightEffect.typeId(source)),
                ready, hadMark, requestedBonusDamage(attacker, target)));
    }

    /**
     * The bonus is the smaller of a percent of the target's m_21233_ and a percent of the
     * attacker's. Example: a target at 200 with 10 percent gives 20, an attacker at 20 with 50
     * percent gives 10, so the bonus is 10.
     */
    private static float requestedBonusDamage(ServerPlayer attacker, LivingEntity target) {
        double targetShare = target.m_21233_()
                * ReliquaryConfig.sacredVerdictBonusDamagePercent() / 100.0;
        double attackerCap = attacker.m_21233_()
                * ReliquaryConfig.sacredVerdictBonusPlayerHealthPercent() / 100.0;
        return (float) Math.min(targetShare, attackerCap);
    }

    /**
     * Projectile hits use the readiness tag set in onProjectileJoin. Other hits need m_36403_ at
     * least 0.999 rather than exactly 1, which allows for float rounding.
     */
    private static boolean attackReady(ServerPlayer attacker, DamageSource source) {
        if (forcedReady != null) {
            return forcedReady;
        }
        Entity direct = source.m_7640_();
        if (direct instanceof Projectile projectile) {
            return projectile.getPersistentData().m_128471_(PROJECTILE_ELIGIBLE_TAG);
        }
        return attacker.m_36403_(0.5F) >= 0.999F;
    }

    /**
     * The merge keeps the later expiry, and the mirrored effect uses the merged value, not the
     * requested one.
     */
    private static void applyMark(LivingEntity target, long until) {
        Mark merged = MARKS.merge(target.m_20148_(), new Mark(until),
                (old, fresh) -> new Mark(Math.max(old.until(), fresh.until())));
        CovenantMarkerEffects.mirror(target,
                TaldanexReliquary.SACRED_VERDICT_EFFECT.get(), merged.until());
    }

    /**
     * Mirrors every stored mark again each tick. Entities that cannot be found keep their entry
     * until it expires.
     */
    private static void synchronizeMarkers(MinecraftServer server) {
        for (Map.Entry<UUID, Mark> entry : MARKS.entrySet()) {
            LivingEntity target = CovenantMarkerEffects.findEntity(server, entry.getKey());
            if (target != null && target.m_6084_()) {
                CovenantMarkerEffects.mirror(target,
                        TaldanexReliquary.SACRED_VERDICT_EFFECT.get(), entry.getValue().until());
            }
        }
    }

    /**
     * Traces both blocks and aura-target entities along the look vector up to range. The entity
     * search sweeps the player box inflated by 1 and compares squared distance against range *
     * range. The nearer hit wins, and ties go to the block.
     */
    private static HitResult raycast(ServerPlayer player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(range));
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        EntityHitResult entity = ProjectileUtil.m_37287_(player, start, end,
                player.m_20191_().m_82369_(end.m_82546_(start)).m_82400_(1.0),
                candidate -> candidate instanceof LivingEntity living
                        && Godhead.isAuraTarget(player, living), range * range);
        // Without an entity hit the block result is returned as is, and activate treats null or
        // MISS as no target.
        if (entity == null) {
            return block;
        }
        if (block == null || block.m_6662_() == HitResult.Type.MISS) {
            return entity;
        }
        return entity.m_82450_().m_82557_(start) < block.m_82450_().m_82557_(start)
                ? entity : block;
    }

    /**
     * Resolves the named damage type under the mod's namespace. If it is missing, this falls back
     * to the plain cast type, and then to the level's m_269425_ source, which carries no player.
     */
    private static DamageSource source(ServerLevel level, ServerPlayer player, String typePath) {
        Registry<DamageType> registry = level.m_9598_()
                .m_175515_(Registries.f_268580_);
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_,
                TaldanexReliquary.id(typePath));
        Holder.Reference<DamageType> holder = registry.m_203636_(key).orElse(null);
        if (holder == null && !CAST_DAMAGE_TYPE.equals(typePath)) {
            key = ResourceKey.m_135785_(Registries.f_268580_, TaldanexReliquary.id(CAST_DAMAGE_TYPE));
            holder = registry.m_203636_(key).orElse(null);
        }
        return holder == null ? level.m_269111_().m_269425_() : new DamageSource(holder, player, player);
    }

    private static HitKey hitKey(ServerPlayer explicitAttacker, LivingEntity target,
            DamageSource source) {
        // The explicit attacker takes precedence over the source's. Absent entities become the
        // NO_ENTITY placeholder, so all hits without a direct entity between the same pair
        // share one key.
        Entity attacker = explicitAttacker != null ? explicitAttacker : source.m_7639_();
        Entity direct = source.m_7640_();
        return new HitKey(
                attacker == null ? NO_ENTITY : attacker.m_20148_(),
                target.m_20148_(),
                direct == null ? NO_ENTITY : direct.m_20148_());
    }

    /**
     * Returns the same list when the type is already present; otherwise returns an immutable copy
     * with it appended, keeping order and avoiding duplicates.
     */
    private static List<String> mergeDamageTypes(List<String> existing, String incoming) {
        if (existing.contains(incoming)) {
            return existing;
        }
        List<String> merged = new ArrayList<>(existing);
        merged.add(incoming);
        return List.copyOf(merged);
    }

    /**
     * Ordered union: first keeps its order, and entries of second that first lacks are appended
     * once each.
     */
    private static List<String> mergeDamageTypes(List<String> first, List<String> second) {
        if (first.containsAll(second)) {
            return first;
        }
        List<String> merged = new ArrayList<>(first);
        for (String damageType : second) {
            if (!merged.contains(damageType)) {
                merged.add(damageType);
            }
        }
        return List.copyOf(merged);
    }

    /**
     * Null means never stamped, and a previous tick in the future fails. Example: now 105,
     * previous 100, ticks 5 gives 105 - 100 = 5, so it is outside the window.
     */
    private static boolean withinWindow(long now, Long previous, long ticks) {
        return previous != null && now >= previous && now - previous < ticks;
    }

    private static boolean isApplyingDamage() {
        return APPLYING_DEPTH.get() > 0;
    }

    /**
     * Supports nesting: each call adds one to the depth and takes it back in finally even if the
     * action throws. At depth zero the thread-local entry is removed.
     */
    private static <T> T withApplyingDamage(Supplier<T> action) {
        APPLYING_DEPTH.set(APPLYING_DEPTH.get() + 1);
        try {
            return action.get();
        } finally {
            int depth = APPLYING_DEPTH.get() - 1;
            if (depth <= 0) {
                APPLYING_DEPTH.remove();
            } else {
                APPLYING_DEPTH.set(depth);
            }
        }
    }

    private static void logCastStart(long traceId, ServerPlayer player, String damageType,
            int targetCount, float baseDamage, long tick) {
        TaldanexReliquary.LOGGER.info("神圣裁决施法开始：序号={}、玩家={}、类型={}、目标数={}、基础={}、tick={}",
                traceId, player.m_7755_().getString(), damageType,
                targetCount, baseDamage, tick);
    }

    private static void logCastSettlement(long traceId, ServerPlayer player,
            LivingEntity target, String damageType, float baseDamage, float actualLoss,
            boolean landed, long tick) {
        TaldanexReliquary.LOGGER.info(
                "神圣裁决施法结算：序号={}、玩家={}、目标={}、类型={}、基础={}、实际={}、落地={}、tick={}",
                traceId, player.m_7755_().getString(), target.m_7755_().getString(),
                damageType, baseDamage, actualLoss, landed, tick);
    }

    private static void logBonusSettlement(long traceId, ServerPlayer attacker,
            LivingEntity target, List<String> damageTypes, HitKey key, float baseDamage,
            float actualLoss, boolean landed, long tick) {
        TaldanexReliquary.LOGGER.info("神圣裁决附伤结算：序号={}、攻击者={}、目标={}、触发类型={}、输出类型={}、"
                        + "基础={}、实际={}、落地={}、命中键={}、tick={}",
                traceId, attacker.m_7755_().getString(), target.m_7755_().getString(),
                String.join(" + ", damageTypes), BONUS_DAMAGE_TYPE, baseDamage,
                actualLoss, landed, key, tick);
    }

    private static void logDuplicateCast(ServerPlayer player, long now, Long lastTick,
            Long lastTraceId, String reason) {
        // Rate-limited per player, so repeated refusals produce at most one line per
        // DUPLICATE_LOG_INTERVAL_TICKS.
        String key = "cast:" + player.m_20148_();
        if (!shouldLogDuplicate(key, now)) {
            return;
        }
        TaldanexReliquary.LOGGER.info("神圣裁决重复施法已拦截：玩家={}、原因={}、tick={}、上次 tick={}、上次序号={}",
                player.m_7755_().getString(), reason, now, lastTick, lastTraceId);
    }

    private static void logDuplicateBonus(ServerPlayer attacker, LivingEntity target,
            List<String> damageTypes, HitKey key, long now, Long lastTick) {
        // Rate-limited per hit key, using the record's string form as the log key.
        String logKey = "bonus:" + key;
        if (!shouldLogDuplicate(logKey, now)) {
            return;
        }
        TaldanexReliquary.LOGGER.info("神圣裁决重复附伤已拦截：攻击者={}、目标={}、触发类型={}、直接实体={}、tick={}、上次={}",
                attacker.m_7755_().getString(), target.m_7755_().getString(),
                String.join(" + ", damageTypes), key.directEntity(), now, lastTick);
    }

    /**
     * The time is stored only when a line is logged, so a key logs at tick 0 and next at tick 100
     * or later.
     */
    private static boolean shouldLogDuplicate(String key, long now) {
        Long last = LAST_DUPLICATE_LOG.get(key);
        if (withinWindow(now, last, DUPLICATE_LOG_INTERVAL_TICKS)) {
            return false;
        }
        LAST_DUPLICATE_LOG.put(key, now);
        return true;
    }

    private record Mark(long until) {
    }

    /**
     * tick is the first recorded hit of the merged group; damageTypes lists each contributing type
     * once.
     */
    private record Candidate(long tick, HitKey key, List<String> damageTypes,
            boolean ready, boolean hadMark) {
    }

    /**
     * recordTick comes from the candidate, confirmedTick from the landing; tickServer batches by
     * the latter.
     */
    private record Confirmed(long recordTick, long confirmedTick, HitKey key,
            List<String> damageTypes, boolean ready, boolean hadMark, float bonusDamage) {
    }

    /**
     * Groups confirmations that share one HitKey in the same tick; different ticks are never
     * merged.
     */
    private record BatchKey(HitKey key, long confirmedTick) {
    }

    private record HitKey(UUID attacker, UUID target, UUID directEntity) {
    }

    private record DamageObservation(float healthBefore, float absorptionBefore) {
        private DamageObservation(LivingEntity target) {
            this(target.m_21223_(), target.m_6103_());
        }

        /**
         * Each drop is clamped at zero, so a rise in one value never offsets a loss in the other.
         */
        private float lost(LivingEntity target) {
            return Math.max(0.0F, healthBefore - target.m_21223_())
                    + Math.max(0.0F, absorptionBefore - target.m_6103_());
        }
    }
}
