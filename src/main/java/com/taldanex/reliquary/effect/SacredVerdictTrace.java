/*
 * Keeps a per-thread stack of damage traces, so that one attack opened with begin and closed with
 * finish gathers every LivingHurtEvent and LivingDamageEvent fired on its target, plus values the
 * caller reports, and then logs one summary. begin pushes a Trace. The record methods write into
 * the most recently pushed trace. onHurt and onDamage search the stack for a trace whose target
 * UUID matches the event's entity. Each begin needs one finish on the same thread, or the trace
 * stays open and keeps collecting events.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class SacredVerdictTrace {
    /**
     * The deque is used as a stack, with push, peek and poll all working at the head, so a begin
     * made while another trace is open on the same thread does not overwrite the outer trace.
     */
    private static final ThreadLocal<Deque<Trace>> ACTIVE =
            ThreadLocal.withInitial(ArrayDeque::new);

    private SacredVerdictTrace() {
    }

    public static void begin(String kind, long traceId, ServerPlayer attacker, LivingEntity target,
                             String damageType, float baseDamage) {
        // The new trace becomes the head, so current() and every record method write into it until
        // finish pops it.
        ACTIVE.get().push(new Trace(kind, traceId, attacker, target, damageType, baseDamage));
    }

    /**
     * Events on an entity with no open trace for its UUID are ignored.
     */
    public static void onHurt(LivingHurtEvent event) {
        Trace trace = currentFor(event.getEntity());
        if (trace != null) {
            trace.hurt(event);
        }
    }

    public static void onDamage(LivingDamageEvent event) {
        Trace trace = currentFor(event.getEntity());
        if (trace != null) {
            trace.damage(event);
        }
    }

    /**
     * This does nothing when no trace is open. Otherwise it captures target.m_21223_() and
     * target.m_6103_() as they stand after the hurt step, replacing the pre-hit defaults set in
     * the constructor.
     */
    public static void recordHurtResult(LivingEntity target, boolean landed, float lostAfterHurt) {
        Trace trace = current();
        if (trace == null) {
            return;
        }
        trace.landed = landed;
        trace.lostAfterHurt = lostAfterHurt;
        trace.healthAfterHurt = target.m_21223_();
        trace.absorptionAfterHurt = target.m_6103_();
    }

    public static void recordIntended(float intended, float lostBeforeTopUp) {
        Trace trace = current();
        if (trace == null) {
            return;
        }
        trace.intended = intended;
        trace.lostBeforeTopUp = lostBeforeTopUp;
    }

    /**
     * Setting topUpRan makes logSummary read its final values from the top-up fields instead of
     * the after-hurt fields.
     */
    public static void recordTopUpStart(LivingEntity target) {
        Trace trace = current();
        if (trace == null) {
            return;
        }
        trace.topUpRan = true;
        trace.topUpHealthBefore = target.m_21223_();
        trace.topUpAbsorptionBefore = target.m_6103_();
    }

    public static void recordTopUpEnd(LivingEntity target, float supplemented) {
        Trace trace = current();
        if (trace == null) {
            return;
        }
        trace.topUpHealthAfter = target.m_21223_();
        trace.topUpAbsorptionAfter = target.m_6103_();
        trace.supplemented = supplemented;
    }

    /**
     * On an empty deque poll returns null, so a finish without a begin logs nothing. Removing the
     * thread-local once the stack is empty drops the per-thread deque; the next get() creates a
     * fresh one.
     */
    public static void finish() {
        Deque<Trace> traces = ACTIVE.get();
        Trace trace = traces.poll();
        if (traces.isEmpty()) {
            ACTIVE.remove();
        }
        if (trace != null) {
            trace.logSummary();
        }
    }

    private static Trace current() {
        Deque<Trace> traces = ACTIVE.get();
        return traces.isEmpty() ? null : traces.peek();
    }

    /**
     * ArrayDeque iterates from head to tail, so if two open traces share a target, the most
     * recently begun one receives the event.
     */
    private static Trace currentFor(LivingEntity target) {
        Deque<Trace> traces = ACTIVE.get();
        for (Trace trace : traces) {
            if (trace.targetUuid.equals(target.m_20148_())) {
                return trace;
            }
        }
        return null;
    }

    /**
     * Prefers the id from HolyLightEffect.typeId and falls back to source.m_19385_() when that id
     * is empty.
     */
    private static String sourceType(DamageSource source) {
        String id = HolyLightEffect.typeId(source);
        return id.isEmpty() ? source.m_19385_() : id;
    }

    private static String entityName(Entity entity) {
        // A null entity prints a fixed placeholder. Otherwise the result is m_6095_() and the UUID
        // joined by "#".
        return entity == null ? "无" : entity.m_6095_() + "#" + entity.m_20148_();
    }

    private static final class Trace {
        private final String kind;
        private final long id;
        private final String attacker;
        private final UUID targetUuid;
        private final String targetName;
        private final String targetClass;
        private final String damageType;
        private final float maxHealth;
        private final float healthBefore;
        private final float absorptionBefore;
        private final long tick;
        private final List<String> hurtEvents = new ArrayList<>();
        private final List<String> damageEvents = new ArrayList<>();
        private boolean landed;
        private float lostAfterHurt;
        private float healthAfterHurt;
        private float absorptionAfterHurt;
        private float intended;
        private float lostBeforeTopUp;
        /**
         * NaN marks top-up values that were never recorded, so the summary shows NaN rather than a
         * misleading zero when no top-up ran.
         */
        private float topUpHealthBefore = Float.NaN;
        private float topUpAbsorptionBefore = Float.NaN;
        private float topUpHealthAfter = Float.NaN;
        private float topUpAbsorptionAfter = Float.NaN;
        private float supplemented;
        private boolean topUpRan;

        private Trace(String kind, long id, ServerPlayer attacker, LivingEntity target,
                      String damageType, float baseDamage) {
            this.kind = kind;
            this.id = id;
            this.attacker = attacker.m_7755_().getString();
            this.targetUuid = target.m_20148_();
            this.targetName = target.m_7755_().getString();
            this.targetClass = target.getClass().getName();
            this.damageType = damageType;
            this.maxHealth = target.m_21233_();
            this.healthBefore = target.m_21223_();
            this.absorptionBefore = target.m_6103_();
            // These default to the pre-hit values, so if recordHurtResult is never called, the
            // summary computes a final loss of 0.
            this.healthAfterHurt = healthBefore;
            this.absorptionAfterHurt = absorptionBefore;
            // The tick is read once here, so every event line and the summary log the tick at
            // which the trace began.
            this.tick = target.m_9236_().m_46467_();
            // Replaced only if recordIntended runs; otherwise the summary reports the base damage.
            this.intended = baseDamage;
        }

        private void hurt(LivingHurtEvent event) {
            // Numbering from size() + 1 makes the first event #1. The line is kept for the summary
            // and is also logged at once.
            String line = String.format("#%d %s=%.4f 直接来源=%s 取消=%s",
                    hurtEvents.size() + 1, sourceType(event.getSource()), event.getAmount(),
                    entityName(event.getSource().m_7640_()), event.isCanceled());
            hurtEvents.add(line);
            TaldanexReliquary.LOGGER.info("神圣裁决伤害探针：事务={}#{}、目标={}、阶段=LivingHurtEvent{}、类型={}、金额={}、直接来源={}、取消={}、tick={}",
                    kind, id, targetName, line, sourceType(event.getSource()), event.getAmount(),
                    entityName(event.getSource().m_7640_()), event.isCanceled(), tick);
        }

        private void damage(LivingDamageEvent event) {
            String line = String.format("#%d %s=%.4f 直接来源=%s 取消=%s",
                    damageEvents.size() + 1, sourceType(event.getSource()), event.getAmount(),
                    entityName(event.getSource().m_7640_()), event.isCanceled());
            damageEvents.add(line);
            TaldanexReliquary.LOGGER.info("神圣裁决伤害探针：事务={}#{}、目标={}、阶段=LivingDamageEvent{}、类型={}、金额={}、直接来源={}、取消={}、tick={}",
                    kind, id, targetName, line, sourceType(event.getSource()), event.getAmount(),
                    entityName(event.getSource().m_7640_()), event.isCanceled(), tick);
        }

        private void logSummary() {
            // Each part of the loss is clamped at zero so that a gain in one cannot hide a loss in
            // the other. For example, health 20→14 and absorption 4→0 give 6 + 4 = 10, while
            // health 20→22 and absorption 4→0 give 0 + 4 = 4.
            float finalHealth = topUpRan ? topUpHealthAfter : healthAfterHurt;
            float finalAbsorption = topUpRan ? topUpAbsorptionAfter : absorptionAfterHurt;
            float finalLost = Math.max(0F, healthBefore - finalHealth)
                    + Math.max(0F, absorptionBefore - finalAbsorption);
            TaldanexReliquary.LOGGER.info("神圣裁决伤害事务汇总：事务={}#{}、攻击者={}、目标={}、类={}、类型={}、最大生命={}、初始生命={}、初始吸收={}、Hurt事件数={}{}、Damage事件数={}{}、hurt后损失={}、乘区后应得={}、补差前损失={}、补差生命 {}→{}、补差吸收 {}→{}、补差执行={}、补差量={}、最终损失={}、落地={}、tick={}",
                    kind, id, attacker, targetName, targetClass, damageType, maxHealth,
                    healthBefore, absorptionBefore, hurtEvents.size(), hurtEvents,
                    damageEvents.size(), damageEvents, lostAfterHurt, intended, lostBeforeTopUp,
                    topUpHealthBefore, topUpHealthAfter, topUpAbsorptionBefore, topUpAbsorptionAfter,
                    topUpRan, supplemented, finalLost, landed, tick);
        }
    }
}
