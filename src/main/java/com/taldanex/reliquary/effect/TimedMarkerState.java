/*
 * Keeps two timed markers per entity, revelation light and demonic brand, each stored as an
 * absolute deadline tick in the entity's persistent data and paired with a visible status effect.
 * The mark methods write current tick plus configured duration, then apply the effect. The has
 * methods read the deadline back through active, which also deletes it once it has passed. The
 * damage checks match a damage type's registry key against the mod namespace and fixed paths, and
 * the test hooks read or overwrite the stored deadline.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * 基于实体persistentData的服务端计时标记。
 *
 * 标记写入时同步应用对应药水效果作为状态提示。
 */
public final class TimedMarkerState {
    /**
     * Each key holds an absolute tick rather than a countdown, so nothing has to decrement it
     * every tick.
     */
    private static final String REVELATION_UNTIL =
            "taldanex_reliquary.revelation_light_until";
    private static final String DEMONIC_BRAND_UNTIL =
            "taldanex_reliquary.demonic_brand_until";

    private TimedMarkerState() {
    }

    public static void markRevelation(LivingEntity target) {
        // Returns without writing for a null target, when m_5776_ is true, or when the buff is
        // disabled in config.
        if (target == null || target.m_9236_().m_5776_()
                || !ReliquaryConfig.enableRevelationLightBuff()) {
            return;
        }
        // Example: at tick 1000 with 200 configured ticks, 1200 is stored; a repeat call
        // overwrites it and restarts the full duration.
        long expiresAt = target.m_9236_().m_46467_()
                + ReliquaryConfig.revelationLightBuffTicks();
        target.getPersistentData().m_128356_(REVELATION_UNTIL, expiresAt);
        applyVisual(
                target,
                TaldanexReliquary.REVELATION_LIGHT.get(),
                ReliquaryConfig.revelationLightBuffTicks()
        );
    }

    public static boolean hasRevelation(LivingEntity target) {
        return active(target, REVELATION_UNTIL);
    }

    public static void markDemonicBrand(LivingEntity target) {
        if (target == null || target.m_9236_().m_5776_()
                || !ReliquaryConfig.enableDemonicBrandMark()) {
            return;
        }
        // Read once so the deadline and the effect length use the same value.
        int ticks = ReliquaryConfig.demonicBrandTicks();
        long expiresAt = target.m_9236_().m_46467_() + ticks;
        target.getPersistentData().m_128356_(DEMONIC_BRAND_UNTIL, expiresAt);
        applyVisual(target, TaldanexReliquary.DEMONIC_BRAND.get(), ticks);
    }

    public static boolean hasDemonicBrand(LivingEntity target) {
        return active(target, DEMONIC_BRAND_UNTIL);
    }

    /**
     * 判断伤害类型是否为本模组的恶魔系伤害（demon_flame、hellfire、abyss_aura）。
     */
    public static boolean isDemonicDamage(DamageSource source) {
        if (source == null) {
            return false;
        }
        // An empty key lookup yields false rather than an exception.
        return source.m_269150_().m_203543_()
                .map(key -> {
                    ResourceLocation id = key.m_135782_();
                    // A matching path under another namespace does not count.
                    if (!TaldanexReliquary.NAMESPACE.equals(id.m_135827_())) {
                        return false;
                    }
                    String path = id.m_135815_();
                    return "demon_flame".equals(path)
                            || "hellfire".equals(path)
                            || "abyss_aura".equals(path);
                })
                .orElse(false);
    }

    public static boolean isRevelationDamage(DamageSource source) {
        // Same matching as isDemonicDamage, with the single path revelation_light.
        return source != null && source.m_269150_().m_203543_()
                .map(key -> TaldanexReliquary.NAMESPACE.equals(key.m_135782_().m_135827_())
                        && "revelation_light".equals(key.m_135782_().m_135815_()))
                .orElse(false);
    }

    /** 移除计时标记和对应状态效果。 */
    public static void clear(LivingEntity target) {
        if (target == null) {
            return;
        }
        // Removes both deadlines and both effects, whichever are present; missing ones are simply
        // skipped.
        target.getPersistentData().m_128473_(REVELATION_UNTIL);
        target.getPersistentData().m_128473_(DEMONIC_BRAND_UNTIL);
        target.m_21195_(TaldanexReliquary.REVELATION_LIGHT.get());
        target.m_21195_(TaldanexReliquary.DEMONIC_BRAND.get());
    }

    /** 获取剩余tick，供测试使用。无标记时返回-1。 */
    public static long remainingTicksForTest(LivingEntity target, boolean demonic) {
        if (target == null) {
            return -1L;
        }
        String key = demonic ? DEMONIC_BRAND_UNTIL : REVELATION_UNTIL;
        if (!target.getPersistentData().m_128441_(key)) {
            return -1L;
        }
        // Can be negative when the deadline has passed but active has not yet removed it: stored
        // 1200 at tick 1250 gives -50.
        return target.getPersistentData().m_128454_(key) - target.m_9236_().m_46467_();
    }

    /** 设置剩余tick，仅在系统属性summy.devcheck开启时生效。 */
    public static void setRemainingTicksForTest(
            LivingEntity target,
            boolean demonic,
            long remainingTicks
    ) {
        // Needs the JVM property taldanex.devcheck set to true. Only the deadline changes; the status
        // effect keeps its old duration.
        if (target == null || !Boolean.getBoolean("taldanex.devcheck")) {
            return;
        }

        // A remainingTicks of zero is still active on the current tick because active compares
        // with <=; a negative value makes the next active call delete the key.
        String key = demonic ? DEMONIC_BRAND_UNTIL : REVELATION_UNTIL;
        target.getPersistentData().m_128356_(key,
                target.m_9236_().m_46467_() + remainingTicks);
    }

    private static boolean active(LivingEntity target, String key) {
        // Returns false whenever m_5776_ is true, matching the guard in the mark methods.
        if (target == null || target.m_9236_().m_5776_()
                || !target.getPersistentData().m_128441_(key)) {
            return false;
        }

        long until = target.getPersistentData().m_128454_(key);
        // Inclusive bound: deadline 1200 is active at tick 1200 and expired at 1201.
        if (target.m_9236_().m_46467_() <= until) {
            return true;
        }
        // Expired keys are removed lazily here, so a has call can change the entity's data.
        target.getPersistentData().m_128473_(key);
        return false;
    }

    private static void applyVisual(
            LivingEntity target,
            MobEffect effect,
            int durationTicks
    ) {
        // Amplifier 0, not ambient, with particles and icon shown; Math.max keeps a zero or
        // negative configured duration at one tick. The effect runs apart from the stored
        // deadline, so removing one leaves the other.
        target.m_7292_(new MobEffectInstance(
                effect,
                Math.max(1, durationTicks),
                0,
                false,
                true,
                true
        ));
    }
}
