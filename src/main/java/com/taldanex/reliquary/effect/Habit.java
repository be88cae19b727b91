/*
 * Tracks in LAST_TRIGGER the game time each wearer last triggered, and onHurt gates each hit on
 * that throttle before polling and advancing the four cooldown owners. The throttle stamp is
 * written before the cooldown check, so a hit with nothing cooling still starts a new interval.
 * forget and clear drop the per-player stamps, and triggerCount counts only hits that advanced at
 * least one cooldown.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.sin.SinEffects;
import com.taldanex.reliquary.util.CurioHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Habit advances the active cooldowns of Revelation Beam, Abaddon, Covenant Actions and Life-Death
 * when the wearer is hurt by anything other than self-damage, at most once per configured interval.
 * Each cooling ability is advanced independently; a trigger only counts when at least one is cooling.
 */
public final class Habit {
    private static final Map<UUID, Long> LAST_TRIGGER = new HashMap<>();
    private static int triggerCount;

    private Habit() {
    }

    public static boolean wears(LivingEntity entity) {
        return entity != null && ReliquaryConfig.enableHabit()
                && CurioHelper.wears(entity, TaldanexReliquary.HABIT.get());
    }

    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (event.isCanceled() || event.getAmount() <= 0.0f || !wears(player)) {
            return;
        }
        // Damage from Sacrifice's own costs or a sin self-hit in progress never charges anything.
        if (Sacrifice.isSelfDamage(event.getSource()) || SinEffects.isApplyingSelfHit()) {
            return;
        }

        long now = player.m_284548_().m_46467_();
        Long last = LAST_TRIGGER.get(player.m_20148_());
        int interval = ReliquaryConfig.habitChargeIntervalTicks();
        // Example: with a 40 tick interval and a last trigger at time 100, hits before time 140
        // are ignored.
        if (last != null && now - last < interval) {
            return;
        }

        LAST_TRIGGER.put(player.m_20148_(), now);
        boolean beamCooling = RevelationBeam.hasActiveCooldown(player);
        boolean abaddonCooling = Abaddon.hasActiveCooldown(player);
        boolean oathCooling = CovenantActions.hasActiveCooldown(player);
        boolean lifeDeathCooling = LifeDeath.hasActiveCooldown(player);
        if (!beamCooling && !abaddonCooling && !oathCooling && !lifeDeathCooling) {
            return;
        }
        // Negative configured percents are clamped to zero, so the advance never moves a cooldown
        // backwards by fraction.
        double fraction = Math.max(0.0, ReliquaryConfig.habitChargePercent() / 100.0);
        // Seconds convert to ticks at 20 per second, so 1.5 seconds becomes 30 ticks; negative
        // values clamp to zero.
        int minTicks = Math.max(0, (int) Math.round(ReliquaryConfig.habitChargeMinSeconds() * 20.0));
        if (beamCooling) {
            RevelationBeam.advanceCooldown(player, fraction, minTicks);
        }
        if (abaddonCooling) {
            Abaddon.advanceCooldown(player, fraction, minTicks);
        }
        if (oathCooling) {
            CovenantActions.advanceCooldown(player, fraction, minTicks);
        }
        if (lifeDeathCooling) {
            LifeDeath.advanceCooldown(player, fraction, minTicks);
        }
        triggerCount++;
    }

    public static void forget(ServerPlayer player) {
        if (player != null) {
            LAST_TRIGGER.remove(player.m_20148_());
        }
    }

    public static void clear() {
        LAST_TRIGGER.clear();
        triggerCount = 0;
    }

    public static int triggerCount() {
        return triggerCount;
    }

    public static long lastTrigger(ServerPlayer player) {
        // Returns 0 for a null player or one with no recorded trigger.
        return player == null ? 0L : LAST_TRIGGER.getOrDefault(player.m_20148_(), 0L);
    }

    public static void clearThrottleForTest(ServerPlayer player) {
        if (player != null) {
            LAST_TRIGGER.remove(player.m_20148_());
        }
    }
}
