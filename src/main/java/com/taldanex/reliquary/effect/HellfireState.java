/*
 * Keeps a stacking damage-over-time state on a living entity: level, expiry, next-hit time and
 * link expiry are stored in the entity's persistent data tag, a mob effect instance mirrors them
 * for display, and an armor attribute modifier scales with level. applyStack raises the level up
 * to the configured cap and restarts the timers. tick, run per entity, clears expired state,
 * re-syncs the armor modifier and every 20 ticks deals damage proportional to level, possibly
 * weakening Resistance. level() is the common reader and adopts a bare effect instance into the
 * tag when no tag level exists. clear and removeOneStack undo the state.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class HellfireState {
    /**
     * Fixed identity lets updateArmor and removeArmor find and replace the same modifier instead
     * of stacking new ones.
     */
    private static final UUID ARMOR_UUID = UUID.fromString("8f4c1d2e-9a37-4b6f-8c5d-1e2f3a4b5c6d");
    private static final String LEVEL = "taldanex_reliquary.hellfire_level";
    private static final String UNTIL = "taldanex_reliquary.hellfire_until";
    private static final String NEXT_DAMAGE = "taldanex_reliquary.hellfire_next_damage_at";
    /**
     * Public so other code can read the link expiry that linkedWithAbaddon checks.
     */
    public static final String LINK_UNTIL = "taldanex_reliquary.hellfire_abaddon_until";

    private HellfireState() {
    }

    public static void applyStack(LivingEntity entity, LivingEntity attacker) {
        if (entity == null || !entity.m_6084_() || entity.m_9236_().m_5776_()) return;
        // Each stack adds one level up to the cap, e.g. cap 5: level 4 becomes 5, and level 5
        // stays 5 while the timers still restart.
        int next = Math.min(ReliquaryConfig.hellfireMaxLevel(), level(entity) + 1);
        long now = entity.m_9236_().m_46467_();
        int durationTicks = ReliquaryConfig.hellfireTicks();
        CompoundTag data = entity.getPersistentData();
        data.m_128405_(LEVEL, next);
        data.m_128356_(UNTIL, now + durationTicks);
        // The first damage tick lands 20 ticks after the newest stack, so re-applying postpones
        // the next hit.
        data.m_128356_(NEXT_DAMAGE, now + 20L);
        // The link window is only set or extended here; a stack from an attacker that does not
        // qualify leaves an earlier window in place.
        if (Synergies.hellfireSuppressesResistance(attacker)) {
            data.m_128356_(LINK_UNTIL, now + durationTicks);
        }
        updateArmor(entity, next);
        refreshVisual(entity, next, durationTicks);
    }

    public static int level(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_()) return 0;
        CompoundTag data = entity.getPersistentData();
        int tagged = data.m_128451_(LEVEL);
        // A stored level above a lowered cap is clamped on read without rewriting the tag.
        if (tagged > 0) return Math.min(tagged, ReliquaryConfig.hellfireMaxLevel());

        // Migrate a plain effect instance into the tag-based state.
        MobEffectInstance legacy = entity.m_21124_(TaldanexReliquary.HELLFIRE.get());
        // An effect instance with amplifier 2 migrates to level 3, capped, and keeps its remaining
        // duration as the new expiry.
        if (legacy != null && legacy.m_19557_() > 0) {
            long now = entity.m_9236_().m_46467_();
            int migrated = Math.min(ReliquaryConfig.hellfireMaxLevel(), legacy.m_19564_() + 1);
            entity.getPersistentData().m_128405_(LEVEL, migrated);
            entity.getPersistentData().m_128356_(UNTIL, now + legacy.m_19557_());
            entity.getPersistentData().m_128356_(NEXT_DAMAGE, now + 20L);
            return migrated;
        }
        return 0;
    }

    public static boolean active(LivingEntity entity) {
        // Calls level() first, so checking activity can itself migrate an effect instance into the
        // tag.
        return level(entity) > 0 && entity.m_9236_().m_46467_() <= entity.getPersistentData().m_128454_(UNTIL);
    }

    public static void tick(LivingEntity entity) {
        if (entity == null || entity.m_9236_().m_5776_() || !entity.m_6084_()) return;
        int level = level(entity);
        if (level <= 0) return;

        long now = entity.m_9236_().m_46467_();
        long until = entity.getPersistentData().m_128454_(UNTIL);
        // Expiry is inclusive: at now equal to until the state still counts and can deal damage.
        if (now > until) {
            clear(entity);
            return;
        }

        // Re-applied every tick so a config change to the armor percentage takes effect without a
        // new stack.
        updateArmor(entity, level);
        if (!ReliquaryConfig.enableAbyssLord()) return;

        long nextDamage = entity.getPersistentData().m_128454_(NEXT_DAMAGE);
        // Zero or less means no hit is scheduled yet, so this tick only schedules the first hit
        // one second later instead of firing now.
        if (nextDamage <= 0) {
            entity.getPersistentData().m_128356_(NEXT_DAMAGE, now + 20L);
            return;
        }
        // Rescheduling below uses now rather than nextDamage, so a late tick shifts the cadence
        // instead of firing catch-up hits.
        if (now < nextDamage) return;

        entity.getPersistentData().m_128356_(NEXT_DAMAGE, now + 20L);
        suppressResistance(entity, level);
        // For example 2.0 per level per second at level 3 gives 6.0 per hit; a zero or negative
        // setting skips the hit, though the schedule still advanced.
        double damage = ReliquaryConfig.hellfireDamagePerLevelPerSecond() * level;
        if (damage <= 0.0D || !(entity.m_9236_() instanceof ServerLevel levelServer)) return;
        TimedMarkerState.markDemonicBrand(entity);
        entity.f_19802_ = 0;
        TrueDamageLimits.hurtWithoutKnockback(entity, hellfireSource(levelServer), (float) damage);
    }

    public static boolean removeOneStack(LivingEntity entity) {
        int level = level(entity);
        if (level <= 0) return false;
        int next = level - 1;
        // Dropping from level 1 clears everything, including the link window and the effect
        // instance.
        if (next <= 0) {
            clear(entity);
            return true;
        }

        entity.getPersistentData().m_128405_(LEVEL, next);
        updateArmor(entity, next);
        // Keeps the existing expiry; the visual is re-sent with the time left, at least 1 and
        // capped to the int range the effect constructor takes.
        long remaining = Math.max(1L, entity.getPersistentData().m_128454_(UNTIL) - entity.m_9236_().m_46467_());
        refreshVisual(entity, next, (int) Math.min(Integer.MAX_VALUE, remaining));
        return true;
    }

    public static boolean linkedWithAbaddon(LivingEntity entity) {
        if (entity == null) return false;
        long until = entity.getPersistentData().m_128454_(LINK_UNTIL);
        // Requiring a positive value makes an unset entry count as not linked.
        return until > 0 && entity.m_9236_().m_46467_() <= until;
    }

    public static void clear(LivingEntity entity) {
        if (entity == null) return;
        removeArmor(entity);
        CompoundTag data = entity.getPersistentData();
        data.m_128473_(LEVEL);
        data.m_128473_(UNTIL);
        data.m_128473_(NEXT_DAMAGE);
        data.m_128473_(LINK_UNTIL);
        // Removing the mirrored effect too keeps level() from migrating it back into the tag on
        // the next read.
        entity.m_21195_(TaldanexReliquary.HELLFIRE.get());
    }

    public static void setNextDamageForTest(LivingEntity entity, long gameTime) {
        // Test hooks only act when the taldanex.devcheck system property is true.
        if (!Boolean.getBoolean("taldanex.devcheck") || entity == null) return;
        entity.getPersistentData().m_128356_(NEXT_DAMAGE, gameTime);
    }

    public static boolean hasArmorModifier(LivingEntity entity) {
        AttributeInstance attribute = entity == null ? null : entity.m_21051_(Attributes.f_22284_);
        return attribute != null && attribute.m_22111_(ARMOR_UUID) != null;
    }

    public static long remainingTicksForTest(LivingEntity entity) {
        // Reads the raw tag, so unlike level() it never migrates an effect instance, and it
        // returns -1 when no level is stored.
        if (entity == null || entity.getPersistentData().m_128451_(LEVEL) <= 0) return -1;
        return entity.getPersistentData().m_128454_(UNTIL) - entity.m_9236_().m_46467_();
    }

    public static void setRemainingTicksForTest(LivingEntity entity, long ticks) {
        if (entity == null || !Boolean.getBoolean("taldanex.devcheck")) return;
        entity.getPersistentData().m_128356_(UNTIL, entity.m_9236_().m_46467_() + ticks);
    }

    private static void refreshVisual(LivingEntity entity, int level, int durationTicks) {
        // Amplifier is level minus one, matching the plus one applied when migrating in level().
        entity.m_7292_(new MobEffectInstance(TaldanexReliquary.HELLFIRE.get(), Math.max(1, durationTicks),
                Math.max(0, level - 1), false, true, true));
    }

    private static void updateArmor(LivingEntity entity, int level) {
        AttributeInstance attribute = entity.m_21051_(Attributes.f_22284_);
        if (attribute == null) return;
        attribute.m_22120_(ARMOR_UUID);
        // With 10 percent per level at level 3 this is -0.3, which under MULTIPLY_TOTAL scales
        // total armor by 0.7; values over 100 percent per level could push it below zero.
        double value = -(ReliquaryConfig.hellfireArmorPercentPerLevel() / 100.0D) * level;
        // A near-zero value adds no modifier, though any earlier one was already removed above.
        if (Math.abs(value) > 0.000001D) {
            attribute.m_22118_(new AttributeModifier(
                    ARMOR_UUID,
                    "taldanex_reliquary_hellfire_armor",
                    value,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void removeArmor(LivingEntity entity) {
        AttributeInstance attribute = entity.m_21051_(Attributes.f_22284_);
        if (attribute != null) attribute.m_22120_(ARMOR_UUID);
    }

    // Falls back to magic damage when the hellfire damage type is not registered.
    private static DamageSource hellfireSource(ServerLevel level) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, TaldanexReliquary.id("hellfire"));
        var reference = level.m_9598_().m_175515_(Registries.f_268580_).m_203636_(key).orElse(null);
        return reference == null ? level.m_269111_().m_269425_() : new DamageSource(reference);
    }

    /**
     * Only acts at the maximum level, with the config switch on and the link window open.
     */
    private static void suppressResistance(LivingEntity entity, int level) {
        if (!ReliquaryConfig.hellfireHalvesResistanceWithAbaddon()
                || level < ReliquaryConfig.hellfireMaxLevel()
                || !linkedWithAbaddon(entity)) {
            return;
        }
        MobEffectInstance existing = entity.m_21124_(MobEffects.f_19606_);
        if (existing == null) return;
        int baseResistanceLevel = existing.m_19564_() + 1;
        // Halves the Resistance level rounding up: amplifier 3 is level 4, which becomes 2 and is
        // stored as amplifier 1.
        int newResistanceLevel = (baseResistanceLevel + 1) / 2;
        // Level 1 rounds to 1, so weak Resistance is left untouched.
        if (newResistanceLevel >= baseResistanceLevel) return;

        // The old instance is removed first so the lower amplifier replaces it rather than merging
        // with the stronger one; duration and the three flags are copied over.
        entity.m_21195_(MobEffects.f_19606_);
        entity.m_7292_(new MobEffectInstance(
                MobEffects.f_19606_,
                Math.max(1, existing.m_19557_()),
                newResistanceLevel - 1,
                existing.m_19571_(),
                existing.m_19572_(),
                existing.m_19575_()
        ));
    }
}
