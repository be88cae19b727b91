/*
 * Runs a taunt for each player who is a demon wearing the Betrayal curio: when enough qualifying
 * enemies are nearby, one of them becomes the target that other nearby enemies are made to attack.
 * tickPlayer drives everything. While a taunt is active it checks it, redirects attackers through
 * forceTargets and draws particles. Otherwise it may start a new taunt. All state sits in the
 * static ACTIVE map keyed by player id. Every end of a taunt goes through finish, which clears the
 * mob's tag and starts the cooldown, but only the Legendary-immune path gives attackers their
 * earlier targets back.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.util.CurioHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

/** Runtime state for the Betrayal item. */
public final class Betrayal {
    /**
     * Written into the chosen mob's persistent data with the taunt's end tick. Removed again by
     * finish and clear.
     */
    private static final String TARGET_TAG = "taldanex_reliquary:betrayal_target";
    /**
     * Read as a double; any value above zero makes a mob unusable as a taunt target or as an
     * attacker.
     */
    private static final String EXIMUS_SHIELD_TAG = "taldanex_threat:eximus_shield";
    /**
     * Read as a boolean flag. When true, the mob is skipped as a candidate and as an attacker, and
     * it ends an active taunt when the taunted mob carries it.
     */
    private static final String LEGENDARY_BETRAYAL_IMMUNE_TAG = "taldanex_threat:legendary_resistance_betrayal_immune";

    /**
     * At most one taunt per player id. It is static, so it spans every level until clear() empties
     * it.
     */
    private static final Map<UUID, Taunt> ACTIVE = new HashMap<>();
    /**
     * When non-null, this percent replaces the configured per-tick chance.
     */
    private static Double chanceOverrideForTest;
    /**
     * Counts every taunt that starts. Only clear() resets it.
     */
    private static int triggerCount;

    /**
     * previousTargets maps each redirected attacker's id to the id of what it targeted before its
     * first redirect. The value is null if it had no target. The two-argument constructor starts
     * with an empty mutable map.
     */
    private record Taunt(Mob target, long until, Map<UUID, UUID> previousTargets) {
        private Taunt(Mob target, long until) {
            this(target, until, new HashMap<>());
        }
    }

    private Betrayal() {}

    public static boolean wears(LivingEntity entity) {
        return entity != null && ReliquaryConfig.enableBetrayal() && PlayerFlags.isDemon(entity)
                && CurioHelper.wears(entity, TaldanexReliquary.BETRAYAL.get());
    }

    public static void tickPlayer(ServerPlayer player) {
        UUID id = player.m_20148_();
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        Taunt current = ACTIVE.get(id);
        if (current != null) {
            if (!wears(player)) {
                finish(player, current);
                return;
            }
            // Ends the taunt once the end tick passes, the target dies or is removed, changes
            // level, or stops being an aura target.
            if (!validActiveTarget(player, current, now)) {
                finish(player, current);
                return;
            }
            // Checked before the Eximus shield so that forced targets are
            // restored whenever the taunted mob is Legendary-immune.
            if (legendaryBetrayalImmune(current.target())) {
                finish(player, current, true);
                return;
            }
            if (eximusShielded(current.target())) {
                finish(player, current);
                return;
            }
            forceTargets(player, current);
            // Particles only on ticks divisible by 5, for example 100 and 105, placed 0.35 blocks
            // above the target's head.
            if (now % 5L == 0L) {
                level.m_8767_(ParticleTypes.f_123792_, current.target().m_20185_(),
                        current.target().m_20186_() + current.target().m_20206_() + 0.35, current.target().m_20189_(),
                        1, 0.08, 0.05, 0.08, 0.0);
            }
            return;
        }
        // With no active taunt, a new one may start only after the cooldown tick stored by finish.
        if (!wears(player) || now < PlayerFlags.betrayalCooldownUntil(player)) {
            return;
        }
        double radius = ReliquaryConfig.betrayalRadius();
        // The box query is filtered by squared distance so the area is a sphere of the configured
        // radius.
        List<Mob> candidates = level.m_6443_(Mob.class, player.m_20191_().m_82400_(radius),
                mob -> mob instanceof Enemy && Godhead.isAuraTarget(player, mob)
                        && mob.m_20280_(player) <= radius * radius && !eximusShielded(mob)
                        && !legendaryBetrayalImmune(mob));
        if (candidates.size() < ReliquaryConfig.betrayalMinEnemies()) {
            return;
        }
        double chance = chanceOverrideForTest != null ? chanceOverrideForTest : ReliquaryConfig.betrayalChancePerTick();
        if (chance <= 0.0) {
            return;
        }
        Mob chosen = null;
        double bestDistance = Double.MAX_VALUE;
        for (Mob candidate : candidates) {
            // Each candidate rolls on its own and passes when the roll times 100 is below the
            // chance, which is capped at 100. With a chance of 2.5, each candidate passes 2.5% of
            // the time. Among the passing candidates the closest one wins, so no pass means no
            // taunt this tick.
            if (level.f_46441_.m_188500_() * 100.0 >= Math.min(100.0, chance)) {
                continue;
            }
            double distance = candidate.m_20280_(player);
            if (distance < bestDistance) {
                bestDistance = distance;
                chosen = candidate;
            }
        }
        if (chosen == null) {
            return;
        }
        // Seconds are turned into ticks. With 8 seconds at tick 1000, the taunt lasts until tick
        // 1160.
        long until = now + ReliquaryConfig.betrayalTauntSeconds() * 20L;
        Taunt taunt = new Taunt(chosen, until);
        ACTIVE.put(id, taunt);
        chosen.getPersistentData().m_128356_(TARGET_TAG, until);
        triggerCount++;
        // Attackers are redirected on the same tick the taunt starts.
        forceTargets(player, taunt);
    }

    private static boolean validActiveTarget(ServerPlayer player, Taunt current, long now) {
        Mob target = current.target();
        return target != null && now < current.until() && target.m_6084_() && !target.m_213877_()
                && target.m_9236_() == player.m_9236_() && target instanceof Enemy && Godhead.isAuraTarget(player, target);
    }

    /**
     * Uses the same filter as the candidate search, skipping the taunted mob itself. Only the
     * first previous target per attacker is kept, so later ticks never overwrite it with the
     * taunted mob.
     */
    private static void forceTargets(ServerPlayer player, Taunt taunt) {
        Mob target = taunt.target();
        // Attackers that have become Legendary-immune get their old target back.
        restoreImmuneAttackers(player, taunt);
        double radius = ReliquaryConfig.betrayalRadius();
        ServerLevel level = player.m_284548_();
        for (Mob attacker : level.m_6443_(Mob.class, player.m_20191_().m_82400_(radius),
                mob -> mob instanceof Enemy && Godhead.isAuraTarget(player, mob)
                        && mob.m_20280_(player) <= radius * radius && !eximusShielded(mob)
                        && !legendaryBetrayalImmune(mob))) {
            if (attacker != target) {
                if (!taunt.previousTargets().containsKey(attacker.m_20148_())) {
                    LivingEntity previous = attacker.m_5448_();
                    taunt.previousTargets().put(attacker.m_20148_(), previous == null ? null : previous.m_20148_());
                }
                attacker.m_6710_(target);
            }
        }
    }

    private static void restoreImmuneAttackers(ServerPlayer player, Taunt taunt) {
        ServerLevel level = player.m_284548_();
        // Iterates over a copy of the keys because matching entries are removed inside the loop.
        for (UUID attackerId : new ArrayList<>(taunt.previousTargets().keySet())) {
            var entity = level.m_8791_(attackerId);
            if (entity instanceof Mob attacker && legendaryBetrayalImmune(attacker)) {
                restoreForcedTarget(attacker, taunt);
                taunt.previousTargets().remove(attackerId);
            }
        }
    }

    private static void restoreForcedTarget(Mob attacker, Taunt taunt) {
        // An attacker that has since switched away from the taunted mob keeps its own choice.
        if (attacker.m_5448_() != taunt.target()) {
            return;
        }
        UUID previousId = taunt.previousTargets().get(attacker.m_20148_());
        attacker.m_6710_(resolvePreviousTarget(attacker, previousId));
    }

    /**
     * Looks the id up first among online players in the same level, then among living, unremoved
     * entities in the attacker's level. Returns null, which clears the target, when both lookups
     * fail.
     */
    private static LivingEntity resolvePreviousTarget(Mob attacker, UUID previousId) {
        if (previousId == null) {
            return null;
        }
        MinecraftServer server = attacker.m_20194_();
        if (server != null) {
            ServerPlayer player = server.m_6846_().m_11259_(previousId);
            if (player != null && player.m_9236_() == attacker.m_9236_()) {
                return player;
            }
        }
        if (attacker.m_9236_() instanceof ServerLevel level) {
            var entity = level.m_8791_(previousId);
            if (entity instanceof LivingEntity living && living.m_6084_() && !living.m_213877_()
                    && living.m_9236_() == attacker.m_9236_()) {
                return living;
            }
        }
        return null;
    }

    private static boolean eximusShielded(Mob mob) {
        return mob.getPersistentData().m_128459_(EXIMUS_SHIELD_TAG) > 0.0;
    }

    private static boolean legendaryBetrayalImmune(Mob mob) {
        return mob != null && mob.getPersistentData().m_128471_(LEGENDARY_BETRAYAL_IMMUNE_TAG);
    }

    /**
     * Safe to call with no taunt active; in that case it sets no cooldown.
     */
    public static void endFor(ServerPlayer player) {
        if (player == null) {
            return;
        }
        Taunt current = ACTIVE.get(player.m_20148_());
        if (current != null) {
            finish(player, current);
        }
    }

    private static void finish(ServerPlayer player, Taunt taunt) {
        finish(player, taunt, false);
    }

    /**
     * Every path applies the cooldown, for example 30 seconds at tick 2000 gives tick 2600.
     * Earlier targets are restored only when restoreTargets is true.
     */
    private static void finish(ServerPlayer player, Taunt taunt, boolean restoreTargets) {
        if (restoreTargets) {
            restoreAllForcedTargets(player, taunt);
        }
        ACTIVE.remove(player.m_20148_());
        if (taunt.target() != null) {
            taunt.target().getPersistentData().m_128473_(TARGET_TAG);
        }
        long now = player.m_284548_().m_46467_();
        PlayerFlags.setBetrayalCooldownUntil(player, now + ReliquaryConfig.betrayalCooldownSeconds() * 20L);
    }

    /**
     * Attackers no longer loaded in the player's level are skipped but still dropped from the map.
     */
    private static void restoreAllForcedTargets(ServerPlayer player, Taunt taunt) {
        ServerLevel level = player.m_284548_();
        for (UUID attackerId : new ArrayList<>(taunt.previousTargets().keySet())) {
            var entity = level.m_8791_(attackerId);
            if (entity instanceof Mob attacker) {
                restoreForcedTarget(attacker, taunt);
            }
        }
        taunt.previousTargets().clear();
    }

    public static void forget(ServerPlayer player) {
        endFor(player);
    }

    /**
     * Removes target tags and test state. It neither restores attacker targets nor touches
     * per-player cooldowns.
     */
    public static void clear() {
        for (Taunt taunt : ACTIVE.values()) {
            if (taunt.target() != null) {
                taunt.target().getPersistentData().m_128473_(TARGET_TAG);
            }
        }
        ACTIVE.clear();
        chanceOverrideForTest = null;
        triggerCount = 0;
    }

    public static void setChanceForTest(Double chancePercent) {
        chanceOverrideForTest = chancePercent;
    }

    public static Mob targetForTest(ServerPlayer player) {
        Taunt taunt = ACTIVE.get(player.m_20148_());
        return taunt == null ? null : taunt.target();
    }

    public static long tauntUntilForTest(ServerPlayer player) {
        Taunt taunt = ACTIVE.get(player.m_20148_());
        return taunt == null ? 0L : taunt.until();
    }

    public static int triggerCount() {
        return triggerCount;
    }
}
