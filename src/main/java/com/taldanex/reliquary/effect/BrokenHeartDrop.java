/*
 * Decides, when a non-player mob dies, whether it drops broken hearts, and how many. Only victims
 * that carry the demonic brand and pass RareMaterialDropSupport.qualifies are rolled. A base roll
 * is always made, and a second, independent roll is made only when HumbleingBundleLoot names a
 * bonus player, so zero to two items spawn. Static fields record the last outcomes and a running
 * drop count, which are read through accessors and cleared by reset. Forced values, when set,
 * replace the random rolls.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.loot.HumbleingBundleLoot;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * 恶魔烙印目标在 {@linkplain RareMaterialDropSupport#qualifies(LivingEntity) 正常有效击杀} 后掉落碎心。
 */
public final class BrokenHeartDrop {
    /**
     * A null value means roll randomly; a non-null value is returned by roll for the base draw.
     */
    private static @Nullable Boolean forcedRoll;
    private static @Nullable Boolean forcedBonusRoll;
    /**
     * Grows by each spawned total; only reset sets it back to zero.
     */
    private static int dropCount;
    private static String lastOutcome = "none";
    private static String lastBonusOutcome = "none";

    private BrokenHeartDrop() {
    }

    public static void onDeath(LivingEntity victim, @Nullable Entity killer) {
        // When the feature is disabled or the victim is a player, the method returns before any
        // outcome field changes.
        if (!ReliquaryConfig.enableBrokenHeartDrop() || victim instanceof Player) {
            return;
        }
        // 无烙印时跳过判定、不写日志。
        if (!TimedMarkerState.hasDemonicBrand(victim)) {
            // lastBonusOutcome is left untouched here, so it still shows the previous death's
            // value.
            lastOutcome = "no-brand";
            return;
        }
        if (!RareMaterialDropSupport.qualifies(victim)) {
            // 已有烙印但击杀不合格（训练人偶/非敌对生物）：记录一条说明。
            lastOutcome = DummySupport.isTargetDummyEntity(victim) ? "dummy" : "not-qualified";
            logCheck(victim, killer, null, lastOutcome.equals("dummy") ? "训练人偶（不参与掉落）" : "非敌对且无仇恨目标");
            return;
        }
        boolean baseDrop = roll(victim, false);
        lastOutcome = baseDrop ? "drop" : "miss";
        // 捆绑包加成与基础掉落独立判定。
        ServerPlayer bonusHolder = HumbleingBundleLoot.specialDropBonusPlayer(victim);
        // The && skips the bonus roll, and its random draw, when no bonus player is found.
        boolean bonusDrop = bonusHolder != null && roll(victim, true);
        lastBonusOutcome = bonusHolder == null ? "unavailable" : (bonusDrop ? "drop" : "miss");
        // For example, a base drop with a missed bonus roll gives 1, and two hits give 2.
        int total = (baseDrop ? 1 : 0) + (bonusDrop ? 1 : 0);
        if (total <= 0) {
            // This is written only when check logging is enabled, because logCheck returns early
            // otherwise.
            logCheck(victim, killer, bonusHolder, String.format(Locale.ROOT, "基础=%s / 捆绑包=%s、阈值=%.2f%%、最终数量=0", lastOutcome, lastBonusOutcome, chanceFor(victim)));
            return;
        }
        RareMaterialDropSupport.spawnProtected(victim, TaldanexReliquary.BROKEN_HEART.get(), total);
        dropCount += total;
        TaldanexReliquary.LOGGER.info(
                "[Taldanex Reliquary] 碎心掉落：生物={}、击杀者={}、触发玩家={}、基础={}、捆绑包额外={}、概率={}%、最终数量={}、坐标=[{},{},{}]",
                BuiltInRegistries.f_256780_.m_7981_(victim.m_6095_()),
                killer == null ? "（无）" : killer.m_7755_().getString(),
                bonusHolder == null ? "（无）" : bonusHolder.m_7755_().getString(),
                lastOutcome,
                lastBonusOutcome,
                formatChance(victim),
                total,
                (int) victim.m_20185_(),
                (int) victim.m_20186_(),
                (int) victim.m_20189_());
    }

    /**
     * The three configured chances are passed on, and RareMaterialDropSupport.chanceFor chooses
     * which one applies to this victim.
     */
    public static double chanceFor(LivingEntity victim) {
        return RareMaterialDropSupport.chanceFor(
                victim,
                ReliquaryConfig.brokenHeartDropChance(),
                ReliquaryConfig.brokenHeartBossChance(),
                ReliquaryConfig.brokenHeartDragonChance());
    }

    private static boolean roll(LivingEntity victim, boolean bonus) {
        Boolean forced = bonus ? forcedBonusRoll : forcedRoll;
        if (forced != null) {
            return forced;
        }
        // The draw is scaled by 100 and compared with a percentage. For example, a draw of 0.02
        // against a chance of 2.5 gives 2.0 < 2.5, which is a drop.
        return victim.m_217043_().m_188500_() * 100.0D < chanceFor(victim);
    }

    /**
     * Used for unqualified kills and zero-item results. Successful drops are logged separately in
     * onDeath, whatever the config says.
     */
    private static void logCheck(LivingEntity victim, @Nullable Entity killer, @Nullable ServerPlayer bonusHolder, String reason) {
        if (!ReliquaryConfig.logBrokenHeartDropChecks()) {
            return;
        }
        TaldanexReliquary.LOGGER.info(
                "[Taldanex Reliquary] 碎心判定：生物={}、击杀者={}、触发玩家={}、结果={}、坐标=[{},{},{}]",
                BuiltInRegistries.f_256780_.m_7981_(victim.m_6095_()),
                killer == null ? "（无）" : killer.m_7755_().getString(),
                bonusHolder == null ? "（无）" : bonusHolder.m_7755_().getString(),
                reason,
                (int) victim.m_20185_(),
                (int) victim.m_20186_(),
                (int) victim.m_20189_());
    }

    private static String formatChance(LivingEntity victim) {
        // Locale.ROOT keeps a dot as the decimal separator in the log line.
        return String.format(Locale.ROOT, "%.2f", chanceFor(victim));
    }

    public static void setForcedRoll(@Nullable Boolean value) {
        // Forced values are ignored unless the system property taldanex.devcheck is "true".
        if (Boolean.getBoolean("taldanex.devcheck")) {
            forcedRoll = value;
        }
    }

    public static void setForcedBonusRoll(@Nullable Boolean value) {
        // Without that property the call does nothing, and any earlier forced value stays in
        // place.
        if (Boolean.getBoolean("taldanex.devcheck")) {
            forcedBonusRoll = value;
        }
    }

    /**
     * 自上次重置以来累计掉出的碎心总数。
     */
    public static int dropCount() {
        return dropCount;
    }

    /**
     * 最后一次判定的基础掉落结果。
     */
    public static String lastOutcome() {
        return lastOutcome;
    }

    /**
     * 最后一次判定的捆绑包加成结果。
     */
    public static String lastBonusOutcome() {
        return lastBonusOutcome;
    }

    /**
     * All five static fields return to their starting values, including the forced rolls, whatever
     * the devcheck property says.
     */
    public static void reset() {
        forcedRoll = null;
        forcedBonusRoll = null;
        dropCount = 0;
        lastOutcome = "none";
        lastBonusOutcome = "none";
    }
}
