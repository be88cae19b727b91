/*
 * Reads and writes per-player values in the entity's persistent data, one key per value under the
 * taldanex_reliquary prefix. Deadlines are absolute ticks stored as longs, counters and masks as
 * ints, and shields and heart points as doubles. Getters never check for presence, so an unset
 * deadline reads 0 and is already past for any later tick. Setters store exactly what they are
 * given; clamping, such as the black heart cap and floor, lives in callers like DemonPact.
 */
package com.taldanex.reliquary.effect;

import net.minecraft.world.entity.LivingEntity;

/**
 * Per-player state kept in the entity's persistent data, so it is saved with the player. Missing
 * keys read as 0 or false. The faction, sin and black heart keys are written by other parts of the
 * mod (or by saved data); this code only reads them.
 */
public final class PlayerFlags {
    /**
     * These keys are public, so other code can name them; the private ones below are reached only
     * through this class's accessors.
     */
    public static final String ANGEL = "taldanex_reliquary.angel";
    public static final String DEMON = "taldanex_reliquary.demon";
    public static final String SIN_RENOUNCED = "taldanex_reliquary.sin_renounced";
    public static final String BLACK_HEARTS = "taldanex_reliquary.black_heart_points";
    public static final String LEGACY_LIFE_DEATH_RETURN =
            "taldanex_reliquary.life_death_return_item";
    private static final String DEATH_FORM_START = "taldanex_reliquary.death_form_started_at";
    private static final String DEATH_FORM_DURATION = "taldanex_reliquary.death_form_duration";
    private static final String DEATH_FORM_KILLS = "taldanex_reliquary.death_form_kill_weight";
    private static final String LIFE_DEATH_COOLDOWN =
            "taldanex_reliquary.life_death_cooldown_until";
    private static final String LIFE_DEATH_PENDING =
            "taldanex_reliquary.life_death_cooldown_pending";
    private static final String OATH_COOLDOWN = "taldanex_reliquary.oath_cooldown_until";
    private static final String BETRAYAL_COOLDOWN = "taldanex_reliquary.betrayal_cooldown_until";
    private static final String BEAM_COOLDOWN = "taldanex_reliquary.revelation_beam_cooldown_until";
    private static final String ABADDON_COOLDOWN = "taldanex_reliquary.abaddon_cooldown_until";
    private static final String COVENANT_OWNED = "taldanex_reliquary.covenant_owned";
    private static final String ANGEL_PITY = "taldanex_reliquary.covenant_pity_angel";
    private static final String DEMON_PITY = "taldanex_reliquary.covenant_pity_demon";
    private static final String BLOOD_DEBT_SHIELD = "taldanex_reliquary.blood_debt_shield";

    private PlayerFlags() {
    }

    public static boolean hasAngel(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(ANGEL);
    }

    public static boolean isDemon(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(DEMON);
    }

    public static boolean isSinRenounced(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(SIN_RENOUNCED);
    }

    /**
     * Death form runs while both a start tick and a duration are stored; expiry is handled by
     * LifeDeath.tickPlayer, which clears them.
     */
    public static boolean isDeathForm(LivingEntity entity) {
        // Both values must be above 0, so a zero in either, including a start tick of 0, reads as
        // no death form. A stored form whose time has passed still counts until it is cleared.
        return deathFormStartedAt(entity) > 0 && deathFormDuration(entity) > 0;
    }

    public static long deathFormStartedAt(LivingEntity entity) {
        return entity.getPersistentData().m_128454_(DEATH_FORM_START);
    }

    public static int deathFormDuration(LivingEntity entity) {
        return entity.getPersistentData().m_128451_(DEATH_FORM_DURATION);
    }

    /**
     * Starting or clearing death form (0, 0) also resets the kill weight, so each death form
     * counts its kills from 0.
     */
    public static void setDeathForm(LivingEntity entity, long startedAt, int duration) {
        // Passing (0, 0) ends the form for isDeathForm while leaving all three keys present with
        // zero values.
        entity.getPersistentData().m_128356_(DEATH_FORM_START, startedAt);
        entity.getPersistentData().m_128405_(DEATH_FORM_DURATION, duration);
        entity.getPersistentData().m_128405_(DEATH_FORM_KILLS, 0);
    }

    public static int deathFormKillWeight(LivingEntity entity) {
        return entity.getPersistentData().m_128451_(DEATH_FORM_KILLS);
    }

    /**
     * Overwrites the weight as given; adding a kill means reading deathFormKillWeight first and
     * writing the sum back.
     */
    public static void setDeathFormKillWeight(LivingEntity entity, int weight) {
        entity.getPersistentData().m_128405_(DEATH_FORM_KILLS, weight);
    }

    public static long lifeDeathCooldownUntil(LivingEntity entity) {
        return entity.getPersistentData().m_128454_(LIFE_DEATH_COOLDOWN);
    }

    public static void setLifeDeathCooldownUntil(LivingEntity entity, long until) {
        entity.getPersistentData().m_128356_(LIFE_DEATH_COOLDOWN, until);
    }

    /**
     * Stored independently of lifeDeathCooldownUntil; nothing in this class ties the flag to the
     * deadline.
     */
    public static boolean lifeDeathCooldownPending(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(LIFE_DEATH_PENDING);
    }

    public static void setLifeDeathCooldownPending(LivingEntity entity, boolean pending) {
        entity.getPersistentData().m_128379_(LIFE_DEATH_PENDING, pending);
    }

    public static void clearLegacyLifeDeathReturnItem(LivingEntity entity) {
        // Removes the key itself rather than writing a zero, so it is absent from the saved data
        // afterward.
        entity.getPersistentData().m_128473_(LEGACY_LIFE_DEATH_RETURN);
    }

    /** Shared deadline of the covenant actions, as an absolute game tick. */
    public static long oathCooldownUntil(LivingEntity entity) {
        return entity.getPersistentData().m_128454_(OATH_COOLDOWN);
    }

    public static void setOathCooldownUntil(LivingEntity entity, long until) {
        entity.getPersistentData().m_128356_(OATH_COOLDOWN, until);
    }

    public static long betrayalCooldownUntil(LivingEntity entity) {
        return entity.getPersistentData().m_128454_(BETRAYAL_COOLDOWN);
    }

    public static void setBetrayalCooldownUntil(LivingEntity entity, long until) {
        entity.getPersistentData().m_128356_(BETRAYAL_COOLDOWN, until);
    }

    public static long revelationBeamCooldownUntil(LivingEntity entity) {
        return entity.getPersistentData().m_128454_(BEAM_COOLDOWN);
    }

    public static void setRevelationBeamCooldownUntil(LivingEntity entity, long until) {
        entity.getPersistentData().m_128356_(BEAM_COOLDOWN, until);
    }

    public static long abaddonCooldownUntil(LivingEntity entity) {
        return entity.getPersistentData().m_128454_(ABADDON_COOLDOWN);
    }

    public static void setAbaddonCooldownUntil(LivingEntity entity, long until) {
        entity.getPersistentData().m_128356_(ABADDON_COOLDOWN, until);
    }

    /** Bit mask of the covenants ever owned, using the bits of CovenantAcquisition. */
    public static int covenantOwned(LivingEntity entity) {
        // An unset mask reads 0, meaning no covenant owned. setCovenantOwned replaces the whole
        // mask, so adding one bit needs a read, an OR and a write.
        return entity.getPersistentData().m_128451_(COVENANT_OWNED);
    }

    public static void setCovenantOwned(LivingEntity entity, int mask) {
        entity.getPersistentData().m_128405_(COVENANT_OWNED, mask);
    }

    /** Failed covenant chest rolls in a row, counted separately for the angel and demon routes. */
    public static int covenantPity(LivingEntity entity, boolean angel) {
        // The angel flag selects between two keys, so true and false keep separate streaks that
        // never affect each other.
        return entity.getPersistentData().m_128451_(angel ? ANGEL_PITY : DEMON_PITY);
    }

    public static void setCovenantPity(LivingEntity entity, boolean angel, int pity) {
        entity.getPersistentData().m_128405_(angel ? ANGEL_PITY : DEMON_PITY, pity);
    }

    public static double bloodDebtShield(LivingEntity entity) {
        // Stored as a double; an unset shield reads 0.0.
        return entity.getPersistentData().m_128459_(BLOOD_DEBT_SHIELD);
    }

    public static void setBloodDebtShield(LivingEntity entity, double shield) {
        entity.getPersistentData().m_128347_(BLOOD_DEBT_SHIELD, shield);
    }

    /** Black heart points, two per heart. */
    public static double blackHeartPoints(LivingEntity entity) {
        // Returns the raw stored value, which can exceed the configured maximum;
        // DemonPact.blackHeartPoints applies the cap.
        return entity.getPersistentData().m_128459_(BLACK_HEARTS);
    }

    public static void setBlackHeartPoints(LivingEntity entity, double points) {
        // Writes any value, negative ones included; DemonPact.deductBlackHearts is what floors it
        // at 0.
        entity.getPersistentData().m_128347_(BLACK_HEARTS, points);
    }
}
