/*
 * Deals damage through the target's own hurt call, then removes any shortfall between the damage
 * meant and what the target actually lost. hurt pushes a Capture onto a per-thread stack before
 * that call. While the call runs, capture is fed by LivingHurtEvent and can raise the matching
 * Capture's observed amount. The intended amount becomes the larger of the base and the observed
 * amount, unless HolyLightEffect marks the source as fixed damage without bonus. After the call,
 * the drop in health and absorption is compared with that intent, and shouldTopUp plus two config
 * switches decide whether applyTopUp removes the rest. Top-ups are logged at most once per target
 * per 100 game ticks.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * 真实伤害的保底结算。
 * <p>
 * 攻击结束后比较实际扣除量（吸收值与生命值）和意图伤害量，缺口先从吸收值、再从生命值中补扣。
 */
public final class TrueDamageLimits {
    /**
     * Gaps at or below this are treated as float noise: both shouldTopUp and applyTopUp require
     * the shortfall to exceed it.
     */
    private static final float MIN_SHORTFALL = 0.01F;
    private static final long LOG_INTERVAL_TICKS = 100L;
    /**
     * Game time of the last top-up log line for each target UUID, read and written only by
     * logTopUp.
     */
    private static final Map<UUID, Long> LAST_LOG = new HashMap<>();
    /**
     * Open requests for the current thread; nested hurt calls push on top, and capture checks the
     * top first.
     */
    private static final ThreadLocal<Deque<Capture>> CAPTURES = ThreadLocal.withInitial(ArrayDeque::new);

    private TrueDamageLimits() {
    }

    /**
     * Returns false when the arguments are rejected or the hurt call reports no hit; otherwise
     * true, whether or not a top-up ran.
     */
    public static boolean hurt(LivingEntity target, DamageSource source, float damage) {
        if (target == null || source == null || damage <= 0.0F) {
            return false;
        }

        // The Capture's observed amount starts at damage, so the intended value can only grow from
        // the base.
        Capture capture = new Capture(target.m_20148_(), HolyLightEffect.typeId(source), directUuid(source),
                damage, !HolyLightEffect.isFixedDamageWithoutBonus(source));
        Deque<Capture> captures = CAPTURES.get();
        captures.push(capture);
        final float healthBefore = target.m_21223_();
        final float absorptionBefore = target.m_6103_();
        final boolean landed;
        // Popping in finally keeps the stack balanced even if the hurt call throws, and removing
        // an empty deque releases the thread-local value.
        try {
            landed = target.m_6469_(source, damage);
        } finally {
            captures.pop();
            if (captures.isEmpty()) {
                CAPTURES.remove();
            }
        }
        // Each pool's drop is clamped at zero, so a pool that rose during the hit adds nothing
        // instead of a negative amount.
        final float lostTotal = actualLost(
                healthBefore, target.m_21223_(), absorptionBefore, target.m_6103_());
        SacredVerdictTrace.recordHurtResult(target, landed, lostTotal);
        // A hit that did not land is traced but never topped up.
        if (!landed) {
            return false;
        }

        float effectiveIntended = capture.intendedAmount();
        SacredVerdictTrace.recordIntended(effectiveIntended, lostTotal);
        final boolean isPlayer = target instanceof Player;
        // Example: intended 10 with 6 lost is a shortfall of 4, above MIN_SHORTFALL, so 4 more is
        // removed if the config enables it for this kind of target.
        if (shouldTopUp(landed, effectiveIntended, lostTotal, isPlayer,
                ReliquaryConfig.trueDamageIgnoresDamageLimits(),
                ReliquaryConfig.trueDamageLimitAffectsPlayers())) {
            SacredVerdictTrace.recordTopUpStart(target);
            final float supplemented = applyTopUp(target, source, effectiveIntended - lostTotal);
            SacredVerdictTrace.recordTopUpEnd(target, supplemented);
            // Only a real removal is logged; applyTopUp returns zero when the gap is too small or
            // m_6084_ is false.
            if (supplemented > 0.0F) {
                logTopUp(target, source, damage, effectiveIntended, lostTotal, supplemented);
            }
        }
        return true;
    }

    /**
     * 造成真实伤害，并在结算后恢复实体原有速度以抵消击退。
     */
    public static boolean hurtWithoutKnockback(LivingEntity target, DamageSource source, float damage) {
        if (target == null || source == null || damage <= 0.0F) {
            return false;
        }
        // Velocity is saved before the hit and written back after it, undoing any push the hit
        // gave; f_19864_ is set only when the hit landed.
        Vec3 velocity = target.m_20184_();
        boolean landed = hurt(target, source, damage);
        target.m_20256_(velocity);
        if (landed) {
            target.f_19864_ = true;
        }
        return landed;
    }

    /**
     * 记录 LivingHurtEvent 中观察到的伤害量。
     * <p>
     * 一条事件只更新最近压入的、目标、伤害类型与直接实体都匹配的请求。
     */
    public static void capture(LivingHurtEvent event) {
        // Canceled events, non-positive amounts and events that fail the m_5776_ level check are
        // ignored.
        if (event == null || event.isCanceled() || event.getAmount() <= 0.0F || event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        Deque<Capture> captures = CAPTURES.get();
        // No open request means the event did not come from hurt; get has just created an empty
        // deque, so it is removed again.
        if (captures.isEmpty()) {
            CAPTURES.remove();
            return;
        }

        DamageSource source = event.getSource();
        String type = HolyLightEffect.typeId(source);
        UUID direct = directUuid(source);
        UUID target = event.getEntity().m_20148_();
        // ArrayDeque iterates from the most recently pushed element, so the innermost matching
        // request is the only one updated.
        for (Capture capture : captures) {
            if (capture.matches(target, type, direct)) {
                capture.observe(event.getAmount());
                return;
            }
        }
    }

    public static float resolveIntended(float baseDamage, float observedAmount) {
        return resolveIntended(baseDamage, observedAmount, true);
    }

    public static float resolveIntended(
            float baseDamage, float observedAmount, boolean allowObservedBonus) {
        // Example: base 8 with observed 12 gives 12 when bonus is allowed and 8 when not; an
        // observed value below base never lowers the result.
        return allowObservedBonus ? Math.max(baseDamage, observedAmount) : baseDamage;
    }

    public static boolean shouldTopUp(
            boolean landed,
            float intended,
            float lostTotal,
            boolean isPlayer,
            boolean enabled,
            boolean affectsPlayers) {
        // Any failed condition means no top-up; players are also skipped unless affectsPlayers is
        // set.
        if (!landed || !enabled || intended <= 0.0F || lostTotal < 0.0F) {
            return false;
        }
        if (isPlayer && !affectsPlayers) {
            return false;
        }
        return intended - lostTotal > MIN_SHORTFALL;
    }

    private static float actualLost(
            float healthBefore, float healthAfter, float absorptionBefore, float absorptionAfter) {
        return Math.max(0.0F, healthBefore - healthAfter)
                + Math.max(0.0F, absorptionBefore - absorptionAfter);
    }

    /**
     * Takes the shortfall from absorption first, then health, and returns how much was actually
     * removed. Example: shortfall 4 with absorption 3 and health 20 leaves absorption 0 and health
     * 19 and returns 4; with health 0.5 and no absorption it returns 0.5.
     */
    private static float applyTopUp(LivingEntity target, DamageSource source, float shortfall) {
        // Nothing is taken when the gap is at or below the threshold or m_6084_ is false.
        if (shortfall <= MIN_SHORTFALL || !target.m_6084_()) {
            return 0.0F;
        }

        float remaining = shortfall;
        float absorptionBefore = target.m_6103_();
        float absorptionUsed = Math.min(absorptionBefore, remaining);
        if (absorptionUsed > 0.0F) {
            target.m_7911_(Math.max(0.0F, absorptionBefore - absorptionUsed));
            remaining -= absorptionUsed;
        }

        float healthBefore = target.m_21223_();
        float healthUsed = Math.min(healthBefore, remaining);
        if (healthUsed > 0.0F) {
            target.m_21153_(Math.max(0.0F, healthBefore - healthUsed));
            remaining -= healthUsed;
            // Once health reaches zero it is pinned at zero and m_6667_ is called with the
            // original source.
            if (target.m_21223_() <= 0.0F) {
                target.m_21153_(0.0F);
                target.m_6667_(source);
            }
        }
        return Math.max(0.0F, shortfall - remaining);
    }

    /**
     * Sources without a direct entity all yield the same fixed UUID, so they compare equal in
     * Capture.matches.
     */
    private static UUID directUuid(DamageSource source) {
        Entity direct = source == null ? null : source.m_7640_();
        return direct == null ? new UUID(0L, 0L) : direct.m_20148_();
    }

    private static void logTopUp(
            LivingEntity target,
            DamageSource source,
            float baseDamage,
            float intended,
            float actual,
            float supplemented) {
        // Per-target throttle: a target logged less than LOG_INTERVAL_TICKS ago, measured by
        // m_46467_, is skipped.
        long now = target.m_9236_().m_46467_();
        Long last = LAST_LOG.get(target.m_20148_());
        if (last != null && now - last < LOG_INTERVAL_TICKS) {
            return;
        }
        LAST_LOG.put(target.m_20148_(), now);
        TaldanexReliquary.LOGGER.info(
                "真伤补差：目标 {}、基础 {}、乘区后应得 {}、实际 {}、补 {}（{}）",
                target.m_7755_().getString(),
                baseDamage,
                intended,
                actual,
                supplemented,
                HolyLightEffect.typeId(source));
    }

    /**
     * One in-flight hurt request. It identifies the hit by target, damage type and direct entity,
     * and keeps the largest amount seen for it.
     */
    private static final class Capture {
        private final UUID target;
        private final String damageType;
        private final UUID directEntity;
        private final float baseDamage;
        /**
         * False for fixed damage without bonus; observed amounts are then still recorded but
         * ignored by intendedAmount.
         */
        private final boolean allowObservedBonus;
        private float observedAmount;

        private Capture(UUID target, String damageType, UUID directEntity,
                float baseDamage, boolean allowObservedBonus) {
            this.target = target;
            this.damageType = damageType;
            this.directEntity = directEntity;
            this.baseDamage = baseDamage;
            this.allowObservedBonus = allowObservedBonus;
            this.observedAmount = baseDamage;
        }

        private boolean matches(UUID targetUuid, String type, UUID direct) {
            return target.equals(targetUuid)
                    && damageType.equals(type)
                    && directEntity.equals(direct);
        }

        private void observe(float amount) {
            observedAmount = Math.max(observedAmount, amount);
        }

        private float intendedAmount() {
            return resolveIntended(baseDamage, observedAmount, allowObservedBonus);
        }
    }
}
