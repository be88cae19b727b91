/*
 * Builds the mod's ForgeConfigSpec through one shared Builder as a side effect of static
 * initialization, and exposes each value through a static getter. Java runs static field
 * initializers and static blocks in source order. Each static block's B.pop().push(...) therefore
 * closes the previous section and opens the section that the fields written after it belong to,
 * and SPEC is built only after the last field. Integer and decimal settings made through i and d
 * accept 0 up to the type's maximum; the few with other bounds call defineInRange directly.
 */
package com.taldanex.reliquary.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.BooleanValue;
import net.minecraftforge.common.ForgeConfigSpec.Builder;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.common.ForgeConfigSpec.DoubleValue;
import net.minecraftforge.common.ForgeConfigSpec.IntValue;

/**
 * The mod's common config, one section per relic. Percents are plain numbers (25 means 25%);
 * settings named Seconds also have a Ticks getter at 20 ticks per second.
 */
public final class ReliquaryConfig {
    /**
     * B must be declared before every other field, because each later initializer and the helpers
     * i and d use it; moved lower, it would still be null when they ran. The chain opens the
     * covenant_loot section.
     */
    private static final Builder B = new Builder().push("covenant_loot");
    /**
     * A B.comment(...) in the chain attaches to the value defined right after it, not to the
     * section.
     */
    private static final IntValue COVENANT_LOOT_CHANCE_PERCENT =
            B.comment("Chance in percent that an opened loot chest grants a missing covenant.")
            .defineInRange("chance_percent", 5, 0, Integer.MAX_VALUE);
    /**
     * Range 0 up to Integer.MAX_VALUE, with a default of 10 failed chests.
     */
    private static final IntValue COVENANT_PITY_CHESTS =
            B.comment("Failed chests before a guaranteed grant; 0 turns the guarantee off.")
            .defineInRange("pity_chests", 10, 0, Integer.MAX_VALUE);
    private static final BooleanValue ENABLE_COVENANT_ACQUISITION =
            B.define("enable_covenant_acquisition", true);
    static {
        // Closes covenant_loot and opens humbleing_bundle. Keys such as "enabled" repeat across
        // sections but stay distinct by path, for example humbleing_bundle.enabled and
        // life_death.enabled.
        B.pop().push("humbleing_bundle");
    }
    private static final BooleanValue ENABLE_HUMBLEING_BUNDLE = B.define("enabled", true);
    /**
     * i gives the default 0 to Integer.MAX_VALUE range; 5 means 5 percent.
     */
    private static final IntValue HUMBLEING_BUNDLE_NATURAL_LOOT_CHANCE_PERCENT =
            i("natural_loot_chance_percent", 5);
    private static final IntValue HUMBLEING_BUNDLE_EXTRA_LOOT_CHANCE_PERCENT =
            i("extra_loot_chance_percent", 25);
    static {
        // Opens the true_damage section for the two flags below.
        B.pop().push("true_damage");
    }
    private static final BooleanValue TRUE_DAMAGE_IGNORES_DAMAGE_LIMITS =
            B.comment("Tops up true damage that other mods' damage limits cut short.")
            .define("ignores_damage_limits", true);
    /**
     * Defaults to false, unlike ignores_damage_limits, which defaults to true.
     */
    private static final BooleanValue TRUE_DAMAGE_LIMIT_AFFECTS_PLAYERS =
            B.define("limit_affects_players", false);
    static {
        // The client section lives in the COMMON spec as well, so it is not a separate client
        // config file.
        B.pop().push("client");
    }
    /**
     * The only setting here that may be negative: it accepts -1000 to 1000, so the offset can move
     * either way.
     */
    private static final IntValue SOUL_HEART_HUD_OFFSET_Y =
            B.defineInRange("soul_heart_hud_offset_y", 0, -1000, 1000);
    static {
        // Opens the life_death section, which holds the widest mix of value types: booleans,
        // integers, decimals and a string list.
        B.pop().push("life_death");
    }
    private static final BooleanValue ENABLE_LIFE_DEATH = B.define("enabled", true);
    /**
     * A whole number of seconds; lifeDeathDeathFormTicks turns the default 30 into 600 ticks.
     */
    private static final IntValue LIFE_DEATH_DEATH_FORM_SECONDS = i("death_form_seconds", 30);
    private static final IntValue LIFE_DEATH_COOLDOWN_SECONDS = i("cooldown_seconds", 60);
    /**
     * d gives the range 0.0 up to Double.MAX_VALUE, with a default of 1.0.
     */
    private static final DoubleValue LIFE_DEATH_DAMAGE_BASE = d("damage_base", 1.0);
    private static final DoubleValue LIFE_DEATH_DAMAGE_STEP_PERCENT =
            B.comment("Damage multiplier gained per second of death form, in percent.")
            .defineInRange("damage_step_percent", 5.0, 0.0, Double.MAX_VALUE);
    private static final DoubleValue LIFE_DEATH_DAMAGE_CAP =
            B.comment("0 means no cap.")
            .defineInRange("damage_cap", 3.0, 0.0, Double.MAX_VALUE);
    private static final IntValue LIFE_DEATH_MOVE_SPEED_PERCENT = i("move_speed_percent", 30);
    private static final IntValue LIFE_DEATH_ATTACK_SPEED_PERCENT = i("attack_speed_percent", 30);
    /**
     * Both kill settings are integers from 0 upward; the defaults are 10 required and 5 for a
     * boss.
     */
    private static final IntValue LIFE_DEATH_REVIVE_KILL_REQUIRED = i("revive_kill_required", 10);
    private static final IntValue LIFE_DEATH_BOSS_WEIGHT = i("boss_weight", 5);
    /**
     * The validator passes only String entries, and the default is an empty list; the entry
     * strings are not parsed here.
     */
    private static final ConfigValue<List<? extends String>> LIFE_DEATH_KILL_WEIGHTS =
            B.comment("Kill weights as \"namespace:path=weight\".")
            .defineList("kill_weights", List.of(), entry -> entry instanceof String);
    static {
        // Opens the divine_intervention section.
        B.pop().push("divine_intervention");
    }
    private static final BooleanValue ENABLE_DIVINE_INTERVENTION = B.define("enabled", true);
    /**
     * A decimal percent: 25.0 means 25%.
     */
    private static final DoubleValue DIVINE_INTERVENTION_REFLECT_PERCENT =
            d("reflect_percent", 25.0);
    private static final DoubleValue DIVINE_INTERVENTION_BARRIER_DISTANCE =
            d("barrier_distance", 2.0);
    private static final DoubleValue DIVINE_INTERVENTION_BARRIER_WIDTH = d("barrier_width", 4.0);
    private static final DoubleValue DIVINE_INTERVENTION_BARRIER_HEIGHT = d("barrier_height", 3.0);
    /**
     * Already counted in ticks, so it has no converting getter: 100 ticks are 5 seconds at 20
     * ticks per second.
     */
    private static final IntValue DIVINE_INTERVENTION_BARRIER_TICKS = i("barrier_ticks", 100);
    private static final DoubleValue DIVINE_INTERVENTION_PROJECTILE_DAMAGE_PERCENT =
            d("projectile_damage_percent", 50.0);
    private static final IntValue DIVINE_INTERVENTION_EDGE_PARTICLES = i("edge_particles", 8);
    /**
     * Seconds; divineInterventionCooldownTicks turns the default 20 into 400 ticks.
     */
    private static final IntValue DIVINE_INTERVENTION_COOLDOWN_SECONDS = i("cooldown_seconds", 20);
    static {
        // Opens the sacred_verdict section.
        B.pop().push("sacred_verdict");
    }
    private static final BooleanValue ENABLE_SACRED_VERDICT = B.define("enabled", true);
    /**
     * A decimal percent with no upper bound; the default 25.0 means 25%.
     */
    private static final DoubleValue SACRED_VERDICT_PROC_CHANCE_PERCENT =
            d("proc_chance_percent", 25.0);
    private static final IntValue SACRED_VERDICT_PROC_TICKS = i("proc_ticks", 100);
    private static final DoubleValue SACRED_VERDICT_BONUS_DAMAGE_PERCENT =
            d("bonus_damage_percent", 10.0);
    private static final DoubleValue SACRED_VERDICT_BONUS_PLAYER_HEALTH_PERCENT =
            d("bonus_player_health_percent", 50.0);
    private static final DoubleValue SACRED_VERDICT_CAST_RANGE = d("cast_range", 24.0);
    private static final DoubleValue SACRED_VERDICT_CAST_RADIUS = d("cast_radius", 4.0);
    private static final DoubleValue SACRED_VERDICT_CAST_DAMAGE = d("cast_damage", 6.0);
    /**
     * Counted in ticks: 200 ticks are 10 seconds.
     */
    private static final IntValue SACRED_VERDICT_CAST_MARK_TICKS = i("cast_mark_ticks", 200);
    private static final IntValue SACRED_VERDICT_COOLDOWN_SECONDS = i("cooldown_seconds", 20);
    private static final BooleanValue EXACT_DAMAGE_GETS_MULTIPLIER =
            B.comment("Cast damage takes the empowered type, which damage multipliers may raise.")
            .define("exact_damage_gets_multiplier", false);
    static {
        // Opens the blood_debt_altar section.
        B.pop().push("blood_debt_altar");
    }
    private static final BooleanValue ENABLE_BLOOD_DEBT_ALTAR = B.define("enabled", true);
    private static final DoubleValue BLOOD_DEBT_REDUCTION_PERCENT =
            d("reduction_percent", 40.0);
    private static final IntValue BLOOD_DEBT_DEFER_TICKS = i("defer_ticks", 100);
    /**
     * A decimal in damage points with a default of 0.5, floored at 0.0 by d.
     */
    private static final DoubleValue BLOOD_DEBT_MIN_DEFERRED_DAMAGE =
            d("min_deferred_damage", 0.5);
    private static final DoubleValue BLOOD_DEBT_ACTIVE_ABSORB_PERCENT =
            d("active_absorb_percent", 50.0);
    private static final DoubleValue BLOOD_DEBT_CAP_MAX_HEALTH_PERCENT =
            d("cap_max_health_percent", 50.0);
    /**
     * Stored as decimal seconds and returned as seconds; unlike the integer cooldowns it has no
     * Ticks getter.
     */
    private static final DoubleValue BLOOD_DEBT_KILL_REDUCE_SECONDS =
            d("kill_reduce_seconds", 2.0);
    private static final IntValue BLOOD_DEBT_COOLDOWN_SECONDS = i("cooldown_seconds", 20);
    /**
     * Both entity lists take strings only and default to empty.
     */
    private static final ConfigValue<List<? extends String>> BLOOD_DEBT_EXTRA_HOSTILE_ENTITIES =
            B.comment("Entity ids that count as hostile kills.")
            .defineList("extra_hostile_entities", List.of(), entry -> entry instanceof String);
    private static final ConfigValue<List<? extends String>> BLOOD_DEBT_EXTRA_BOSS_ENTITIES =
            B.comment("Entity ids that count as bosses.")
            .defineList("extra_boss_entities", List.of(), entry -> entry instanceof String);
    static {
        // Opens the hex_seal section.
        B.pop().push("hex_seal");
    }
    private static final BooleanValue ENABLE_HEX_SEAL = B.define("enabled", true);
    private static final DoubleValue HEX_SEAL_PROC_CHANCE_PERCENT = d("proc_chance_percent", 20.0);
    private static final IntValue HEX_SEAL_PROC_TICKS = i("proc_ticks", 100);
    /**
     * A decimal, 0.0 upward; the default is 90.0 degrees.
     */
    private static final DoubleValue HEX_SEAL_CAST_ANGLE_DEGREES = d("cast_angle_degrees", 90.0);
    private static final DoubleValue HEX_SEAL_CAST_RANGE = d("cast_range", 8.0);
    private static final IntValue HEX_SEAL_CAST_TICKS = i("cast_ticks", 200);
    private static final DoubleValue HEX_SEAL_DAMAGE_TAKEN_PERCENT =
            d("damage_taken_percent", 25.0);
    private static final DoubleValue HEX_SEAL_TRANSFER_PERCENT = d("transfer_percent", 40.0);
    private static final DoubleValue HEX_SEAL_TRANSFER_RADIUS = d("transfer_radius", 6.0);
    private static final DoubleValue HEX_SEAL_SPREAD_RADIUS = d("spread_radius", 4.0);
    /**
     * Defaults to false, so players are excluded from transfer damage unless this is turned on.
     */
    private static final BooleanValue HEX_SEAL_PLAYERS_RECEIVE_TRANSFER_DAMAGE =
            B.define("players_receive_transfer_damage", false);
    private static final IntValue HEX_SEAL_COOLDOWN_SECONDS = i("cooldown_seconds", 20);
    static {
        // Opens the betrayal section.
        B.pop().push("betrayal");
    }
    private static final BooleanValue ENABLE_BETRAYAL = B.define("enabled", true);
    private static final DoubleValue BETRAYAL_RADIUS = d("radius", 16.0);
    private static final IntValue BETRAYAL_MIN_ENEMIES = i("min_enemies", 2);
    /**
     * At the default 5, a candidate checked on 20 straight ticks passes at least once about 64% of
     * the time, since 1 - 0.95^20 is about 0.64.
     */
    private static final DoubleValue BETRAYAL_CHANCE_PER_TICK =
            B.comment("Percent per candidate per tick.")
            .defineInRange("chance_per_tick", 5.0, 0.0, Double.MAX_VALUE);
    /**
     * Both betrayal time settings are whole seconds with no Ticks getter; their getters return
     * seconds.
     */
    private static final IntValue BETRAYAL_TAUNT_SECONDS = i("taunt_seconds", 10);
    private static final IntValue BETRAYAL_COOLDOWN_SECONDS = i("cooldown_seconds", 30);
    static {
        // Opens the habit section.
        B.pop().push("habit");
    }
    private static final BooleanValue ENABLE_HABIT = B.define("enabled", true);
    /**
     * Counted in ticks: the default 40 is 2 seconds.
     */
    private static final IntValue HABIT_CHARGE_INTERVAL_TICKS = i("charge_interval_ticks", 40);
    private static final DoubleValue HABIT_CHARGE_PERCENT = d("charge_percent", 25.0);
    /**
     * A decimal number of seconds, so fractions such as the default 1.5 are allowed.
     */
    private static final DoubleValue HABIT_CHARGE_MIN_SECONDS = d("charge_min_seconds", 1.5);
    static {
        // Opens the hellfire section.
        B.pop().push("hellfire");
    }
    /**
     * The Abyss Lord switch sits in this section, so its full path is hellfire.enable_abyss_lord.
     */
    private static final BooleanValue ENABLE_ABYSS_LORD = B.define("enable_abyss_lord", true);
    private static final IntValue HELLFIRE_MAX_LEVEL = i("max_level", 5);
    /**
     * Counted in ticks: the default 100 is 5 seconds.
     */
    private static final IntValue HELLFIRE_TICKS = i("ticks", 100);
    private static final DoubleValue HELLFIRE_DAMAGE_PER_LEVEL_PER_SECOND =
            d("damage_per_level_per_second", 1.0);
    private static final DoubleValue HELLFIRE_ARMOR_PERCENT_PER_LEVEL =
            d("armor_percent_per_level", 10.0);
    private static final BooleanValue HELLFIRE_HALVES_RESISTANCE_WITH_ABADDON =
            B.define("halves_resistance_with_abaddon", true);
    static {
        // Opens the markers section.
        B.pop().push("markers");
    }
    private static final BooleanValue ENABLE_REVELATION_LIGHT_BUFF =
            B.define("enable_revelation_light_buff", true);
    /**
     * Both marker durations are counted in ticks, with a default of 200, which is 10 seconds.
     */
    private static final IntValue REVELATION_LIGHT_BUFF_TICKS =
            i("revelation_light_buff_ticks", 200);
    private static final BooleanValue ENABLE_DEMONIC_BRAND_MARK =
            B.define("enable_demonic_brand_mark", true);
    private static final IntValue DEMONIC_BRAND_TICKS = i("demonic_brand_ticks", 200);
    static {
        // Opens the drops section. Each chance is a decimal percent: 2.5 means 2.5%.
        B.pop().push("drops");
    }
    private static final BooleanValue ENABLE_BROKEN_HEART_DROP =
            B.define("enable_broken_heart_drop", true);
    private static final DoubleValue BROKEN_HEART_DROP_CHANCE = d("broken_heart_drop_chance", 2.5);
    private static final DoubleValue BROKEN_HEART_BOSS_CHANCE = d("broken_heart_boss_chance", 25.0);
    /**
     * The default of 100.0 is the largest sensible percent, but d's range does not stop larger
     * values.
     */
    private static final DoubleValue BROKEN_HEART_DRAGON_CHANCE =
            d("broken_heart_dragon_chance", 100.0);
    private static final DoubleValue HEART_SHARD_DROP_CHANCE = d("heart_shard_drop_chance", 5.0);
    private static final DoubleValue HEART_SHARD_BOSS_CHANCE = d("heart_shard_boss_chance", 50.0);
    private static final DoubleValue HEART_SHARD_DRAGON_CHANCE =
            d("heart_shard_dragon_chance", 100.0);
    /**
     * Defaults to false.
     */
    private static final BooleanValue LOG_BROKEN_HEART_DROP_CHECKS =
            B.define("log_broken_heart_drop_checks", false);
    static {
        // Opens the relics section, which runs until SPEC is built.
        B.pop().push("relics");
    }
    private static final DoubleValue SATANIC_BIBLE_BLACK_HEARTS =
            d("satanic_bible_black_hearts", 3.0);
    /**
     * Whole seconds with no Ticks getter; the default is 60.
     */
    private static final IntValue SATANIC_REFILL_SECONDS = i("satanic_refill_seconds", 60);
    private static final DoubleValue SATANIC_SHATTER_RADIUS = d("satanic_shatter_radius", 4.0);
    private static final DoubleValue SATANIC_SHATTER_DAMAGE = d("satanic_shatter_damage", 6.0);
    private static final DoubleValue PENTAGRAM_ATTACK_DAMAGE = d("pentagram_attack_damage", 1.0);
    private static final IntValue PENTAGRAM_MESSAGE_SECONDS = i("pentagram_message_seconds", 3);
    /**
     * Counted in ticks: the default 40 is 2 seconds.
     */
    private static final IntValue RAZOR_COOLDOWN_TICKS = i("razor_cooldown_ticks", 40);
    private static final DoubleValue RAZOR_DAMAGE = d("razor_damage", 4.0);
    private static final DoubleValue PACT_HEALTH_PER_CURSE_PERCENT =
            d("pact_health_per_curse_percent", 5.0);
    private static final DoubleValue PACT_SPEED_PER_CURSE_PERCENT =
            d("pact_speed_per_curse_percent", 5.0);
    private static final DoubleValue PACT_SPEED_CAP_PERCENT = d("pact_speed_cap_percent", 30.0);
    /**
     * An integer count of curses, with a default of 3.
     */
    private static final IntValue PACT_LIFESTEAL_CURSE_THRESHOLD =
            i("pact_lifesteal_curse_threshold", 3);
    private static final DoubleValue PACT_LIFESTEAL_PERCENT = d("pact_lifesteal_percent", 5.0);
    private static final DoubleValue PACT_LIFESTEAL_PER_EXTRA_CURSE_PERCENT =
            d("pact_lifesteal_per_extra_curse_percent", 1.0);
    private static final DoubleValue PACT_LIFESTEAL_CAP_PERCENT =
            d("pact_lifesteal_cap_percent", 15.0);
    private static final DoubleValue SALVATION_RADIUS = d("salvation_radius", 6.0);
    private static final DoubleValue SALVATION_LOCK_SECONDS = d("salvation_lock_seconds", 3.0);
    /**
     * The one salvation setting stored as an integer; the other three are decimals.
     */
    private static final IntValue SALVATION_DAMAGE = i("salvation_damage", 4);
    private static final DoubleValue SALVATION_COOLDOWN_SECONDS =
            d("salvation_cooldown_seconds", 30.0);
    /**
     * Integer percents: the default is 10 without Godhead and 20 with it.
     */
    private static final IntValue HOLY_LIGHT_CHANCE_PERCENT = i("holy_light_chance_percent", 10);
    private static final IntValue HOLY_LIGHT_CHANCE_PERCENT_GODHEAD =
            i("holy_light_chance_percent_godhead", 20);
    private static final IntValue HOLY_LIGHT_DAMAGE_PERCENT = i("holy_light_damage_percent", 50);
    /**
     * pop closes the relics section, and build must come after every define: the spec is made from
     * what B holds at this point.
     */
    public static final ForgeConfigSpec SPEC = B.pop().build();

    private ReliquaryConfig() {
    }

    /**
     * Every integer made here has a floor of 0, so a negative value in the file is outside the
     * range and fails validation when the file is loaded.
     */
    private static IntValue i(String key, int value) {
        return B.defineInRange(key, value, 0, Integer.MAX_VALUE);
    }

    /**
     * The decimal counterpart of i, with a range of 0.0 to Double.MAX_VALUE.
     */
    private static DoubleValue d(String key, double value) {
        return B.defineInRange(key, value, 0.0, Double.MAX_VALUE);
    }

    /**
     * Each getter returns the config value's get() result, so callers receive the value as held
     * when they call.
     */
    public static int covenantLootChancePercent() { return COVENANT_LOOT_CHANCE_PERCENT.get(); }
    public static int covenantPityChests() { return COVENANT_PITY_CHESTS.get(); }
    public static boolean enableCovenantAcquisition() { return ENABLE_COVENANT_ACQUISITION.get(); }
    public static boolean enableHumbleingBundle() { return ENABLE_HUMBLEING_BUNDLE.get(); }
    public static int humbleingBundleNaturalLootChancePercent() {
        return HUMBLEING_BUNDLE_NATURAL_LOOT_CHANCE_PERCENT.get();
    }
    public static int humbleingBundleExtraLootChancePercent() {
        return HUMBLEING_BUNDLE_EXTRA_LOOT_CHANCE_PERCENT.get();
    }
    public static boolean trueDamageIgnoresDamageLimits() {
        return TRUE_DAMAGE_IGNORES_DAMAGE_LIMITS.get();
    }
    public static boolean trueDamageLimitAffectsPlayers() {
        return TRUE_DAMAGE_LIMIT_AFFECTS_PLAYERS.get();
    }
    public static int soulHeartHudOffsetY() { return SOUL_HEART_HUD_OFFSET_Y.get(); }
    public static boolean enableLifeDeath() { return ENABLE_LIFE_DEATH.get(); }
    public static int lifeDeathDeathFormSeconds() { return LIFE_DEATH_DEATH_FORM_SECONDS.get(); }
    /**
     * Seconds times 20 ticks: the default 30 gives 600.
     */
    public static int lifeDeathDeathFormTicks() { return lifeDeathDeathFormSeconds() * 20; }
    public static int lifeDeathCooldownSeconds() { return LIFE_DEATH_COOLDOWN_SECONDS.get(); }
    /**
     * The default 60 seconds gives 1200 ticks.
     */
    public static int lifeDeathCooldownTicks() { return lifeDeathCooldownSeconds() * 20; }
    public static double lifeDeathDamageBase() { return LIFE_DEATH_DAMAGE_BASE.get(); }
    public static double lifeDeathDamageStepPercent() {
        return LIFE_DEATH_DAMAGE_STEP_PERCENT.get();
    }
    public static double lifeDeathDamageCap() { return LIFE_DEATH_DAMAGE_CAP.get(); }
    public static int lifeDeathMoveSpeedPercent() { return LIFE_DEATH_MOVE_SPEED_PERCENT.get(); }
    public static int lifeDeathAttackSpeedPercent() {
        return LIFE_DEATH_ATTACK_SPEED_PERCENT.get();
    }
    public static int lifeDeathReviveKillRequired() {
        return LIFE_DEATH_REVIVE_KILL_REQUIRED.get();
    }
    public static int lifeDeathBossWeight() { return LIFE_DEATH_BOSS_WEIGHT.get(); }
    public static List<? extends String> lifeDeathKillWeights() {
        return LIFE_DEATH_KILL_WEIGHTS.get();
    }
    public static boolean enableDivineIntervention() { return ENABLE_DIVINE_INTERVENTION.get(); }
    public static double divineInterventionReflectPercent() {
        return DIVINE_INTERVENTION_REFLECT_PERCENT.get();
    }
    public static double divineInterventionBarrierDistance() {
        return DIVINE_INTERVENTION_BARRIER_DISTANCE.get();
    }
    public static double divineInterventionBarrierWidth() {
        return DIVINE_INTERVENTION_BARRIER_WIDTH.get();
    }
    public static double divineInterventionBarrierHeight() {
        return DIVINE_INTERVENTION_BARRIER_HEIGHT.get();
    }
    public static int divineInterventionBarrierTicks() {
        return DIVINE_INTERVENTION_BARRIER_TICKS.get();
    }
    public static double divineInterventionProjectileDamagePercent() {
        return DIVINE_INTERVENTION_PROJECTILE_DAMAGE_PERCENT.get();
    }
    public static int divineInterventionEdgeParticles() {
        return DIVINE_INTERVENTION_EDGE_PARTICLES.get();
    }
    public static int divineInterventionCooldownSeconds() {
        return DIVINE_INTERVENTION_COOLDOWN_SECONDS.get();
    }
    /**
     * The default 20 seconds gives 400 ticks.
     */
    public static int divineInterventionCooldownTicks() {
        return divineInterventionCooldownSeconds() * 20;
    }
    public static boolean enableSacredVerdict() { return ENABLE_SACRED_VERDICT.get(); }
    public static double sacredVerdictProcChancePercent() {
        return SACRED_VERDICT_PROC_CHANCE_PERCENT.get();
    }
    public static int sacredVerdictProcTicks() { return SACRED_VERDICT_PROC_TICKS.get(); }
    public static double sacredVerdictBonusDamagePercent() {
        return SACRED_VERDICT_BONUS_DAMAGE_PERCENT.get();
    }
    public static double sacredVerdictBonusPlayerHealthPercent() {
        return SACRED_VERDICT_BONUS_PLAYER_HEALTH_PERCENT.get();
    }
    public static double sacredVerdictCastRange() { return SACRED_VERDICT_CAST_RANGE.get(); }
    public static double sacredVerdictCastRadius() { return SACRED_VERDICT_CAST_RADIUS.get(); }
    /**
     * The only getter that narrows to float; the stored value stays a double.
     */
    public static float sacredVerdictCastDamage() {
        return SACRED_VERDICT_CAST_DAMAGE.get().floatValue();
    }
    public static int sacredVerdictCastMarkTicks() { return SACRED_VERDICT_CAST_MARK_TICKS.get(); }
    public static int sacredVerdictCooldownSeconds() {
        return SACRED_VERDICT_COOLDOWN_SECONDS.get();
    }
    /**
     * The default 20 seconds gives 400 ticks.
     */
    public static int sacredVerdictCooldownTicks() { return sacredVerdictCooldownSeconds() * 20; }
    public static boolean exactDamageGetsMultiplier() { return EXACT_DAMAGE_GETS_MULTIPLIER.get(); }
    public static boolean enableBloodDebtAltar() { return ENABLE_BLOOD_DEBT_ALTAR.get(); }
    public static double bloodDebtReductionPercent() { return BLOOD_DEBT_REDUCTION_PERCENT.get(); }
    public static int bloodDebtDeferTicks() { return BLOOD_DEBT_DEFER_TICKS.get(); }
    public static double bloodDebtMinDeferredDamage() {
        return BLOOD_DEBT_MIN_DEFERRED_DAMAGE.get();
    }
    public static double bloodDebtActiveAbsorbPercent() {
        return BLOOD_DEBT_ACTIVE_ABSORB_PERCENT.get();
    }
    public static double bloodDebtCapMaxHealthPercent() {
        return BLOOD_DEBT_CAP_MAX_HEALTH_PERCENT.get();
    }
    public static double bloodDebtKillReduceSeconds() {
        return BLOOD_DEBT_KILL_REDUCE_SECONDS.get();
    }
    public static int bloodDebtCooldownSeconds() { return BLOOD_DEBT_COOLDOWN_SECONDS.get(); }
    /**
     * The default 20 seconds gives 400 ticks.
     */
    public static int bloodDebtCooldownTicks() { return bloodDebtCooldownSeconds() * 20; }
    public static List<? extends String> bloodDebtExtraHostileEntities() {
        return BLOOD_DEBT_EXTRA_HOSTILE_ENTITIES.get();
    }
    public static List<? extends String> bloodDebtExtraBossEntities() {
        return BLOOD_DEBT_EXTRA_BOSS_ENTITIES.get();
    }
    public static boolean enableHexSeal() { return ENABLE_HEX_SEAL.get(); }
    public static double hexSealProcChancePercent() { return HEX_SEAL_PROC_CHANCE_PERCENT.get(); }
    public static int hexSealProcTicks() { return HEX_SEAL_PROC_TICKS.get(); }
    public static double hexSealCastAngleDegrees() { return HEX_SEAL_CAST_ANGLE_DEGREES.get(); }
    public static double hexSealCastRange() { return HEX_SEAL_CAST_RANGE.get(); }
    public static int hexSealCastTicks() { return HEX_SEAL_CAST_TICKS.get(); }
    public static double hexSealDamageTakenPercent() { return HEX_SEAL_DAMAGE_TAKEN_PERCENT.get(); }
    public static double hexSealTransferPercent() { return HEX_SEAL_TRANSFER_PERCENT.get(); }
    public static double hexSealTransferRadius() { return HEX_SEAL_TRANSFER_RADIUS.get(); }
    public static double hexSealSpreadRadius() { return HEX_SEAL_SPREAD_RADIUS.get(); }
    public static boolean hexSealPlayersReceiveTransferDamage() {
        return HEX_SEAL_PLAYERS_RECEIVE_TRANSFER_DAMAGE.get();
    }
    public static int hexSealCooldownSeconds() { return HEX_SEAL_COOLDOWN_SECONDS.get(); }
    /**
     * The default 20 seconds gives 400 ticks.
     */
    public static int hexSealCooldownTicks() { return hexSealCooldownSeconds() * 20; }
    public static boolean enableBetrayal() { return ENABLE_BETRAYAL.get(); }
    public static double betrayalRadius() { return BETRAYAL_RADIUS.get(); }
    public static int betrayalMinEnemies() { return BETRAYAL_MIN_ENEMIES.get(); }
    /**
     * Returned as a percent, not a fraction: 5.0 here means a 5% chance.
     */
    public static double betrayalChancePerTick() { return BETRAYAL_CHANCE_PER_TICK.get(); }
    public static int betrayalTauntSeconds() { return BETRAYAL_TAUNT_SECONDS.get(); }
    public static int betrayalCooldownSeconds() { return BETRAYAL_COOLDOWN_SECONDS.get(); }
    public static boolean enableHabit() { return ENABLE_HABIT.get(); }
    public static int habitChargeIntervalTicks() { return HABIT_CHARGE_INTERVAL_TICKS.get(); }
    public static double habitChargePercent() { return HABIT_CHARGE_PERCENT.get(); }
    public static double habitChargeMinSeconds() { return HABIT_CHARGE_MIN_SECONDS.get(); }
    public static boolean enableAbyssLord() { return ENABLE_ABYSS_LORD.get(); }
    public static int hellfireMaxLevel() { return HELLFIRE_MAX_LEVEL.get(); }
    public static int hellfireTicks() { return HELLFIRE_TICKS.get(); }
    public static double hellfireDamagePerLevelPerSecond() {
        return HELLFIRE_DAMAGE_PER_LEVEL_PER_SECOND.get();
    }
    public static double hellfireArmorPercentPerLevel() {
        return HELLFIRE_ARMOR_PERCENT_PER_LEVEL.get();
    }
    public static boolean hellfireHalvesResistanceWithAbaddon() {
        return HELLFIRE_HALVES_RESISTANCE_WITH_ABADDON.get();
    }
    public static boolean enableRevelationLightBuff() { return ENABLE_REVELATION_LIGHT_BUFF.get(); }
    public static int revelationLightBuffTicks() { return REVELATION_LIGHT_BUFF_TICKS.get(); }
    public static boolean enableDemonicBrandMark() { return ENABLE_DEMONIC_BRAND_MARK.get(); }
    public static int demonicBrandTicks() { return DEMONIC_BRAND_TICKS.get(); }
    public static boolean enableBrokenHeartDrop() { return ENABLE_BROKEN_HEART_DROP.get(); }
    /**
     * The six drop getters return percents as stored, so the default 2.5 means 2.5%, not 0.025.
     */
    public static double brokenHeartDropChance() { return BROKEN_HEART_DROP_CHANCE.get(); }
    public static double brokenHeartBossChance() { return BROKEN_HEART_BOSS_CHANCE.get(); }
    public static double brokenHeartDragonChance() { return BROKEN_HEART_DRAGON_CHANCE.get(); }
    public static double heartShardDropChance() { return HEART_SHARD_DROP_CHANCE.get(); }
    public static double heartShardBossChance() { return HEART_SHARD_BOSS_CHANCE.get(); }
    public static double heartShardDragonChance() { return HEART_SHARD_DRAGON_CHANCE.get(); }
    public static boolean logBrokenHeartDropChecks() { return LOG_BROKEN_HEART_DROP_CHECKS.get(); }
    public static double satanicBibleBlackHearts() { return SATANIC_BIBLE_BLACK_HEARTS.get(); }
    public static int satanicRefillSeconds() { return SATANIC_REFILL_SECONDS.get(); }
    public static double satanicShatterRadius() { return SATANIC_SHATTER_RADIUS.get(); }
    public static double satanicShatterDamage() { return SATANIC_SHATTER_DAMAGE.get(); }
    public static double pentagramAttackDamage() { return PENTAGRAM_ATTACK_DAMAGE.get(); }
    public static int pentagramMessageSeconds() { return PENTAGRAM_MESSAGE_SECONDS.get(); }
    public static int razorCooldownTicks() { return RAZOR_COOLDOWN_TICKS.get(); }
    public static double razorDamage() { return RAZOR_DAMAGE.get(); }
    public static double pactHealthPerCursePercent() { return PACT_HEALTH_PER_CURSE_PERCENT.get(); }
    public static double pactSpeedPerCursePercent() { return PACT_SPEED_PER_CURSE_PERCENT.get(); }
    public static double pactSpeedCapPercent() { return PACT_SPEED_CAP_PERCENT.get(); }
    public static int pactLifestealCurseThreshold() { return PACT_LIFESTEAL_CURSE_THRESHOLD.get(); }
    public static double pactLifestealPercent() { return PACT_LIFESTEAL_PERCENT.get(); }
    public static double pactLifestealPerExtraCursePercent() {
        return PACT_LIFESTEAL_PER_EXTRA_CURSE_PERCENT.get();
    }
    public static double pactLifestealCapPercent() { return PACT_LIFESTEAL_CAP_PERCENT.get(); }
    public static double salvationRadius() { return SALVATION_RADIUS.get(); }
    public static double salvationLockSeconds() { return SALVATION_LOCK_SECONDS.get(); }
    /**
     * Returned as an int, unlike the decimal salvation getters around it.
     */
    public static int salvationDamage() { return SALVATION_DAMAGE.get(); }
    public static double salvationCooldownSeconds() { return SALVATION_COOLDOWN_SECONDS.get(); }
    public static int holyLightChancePercent() { return HOLY_LIGHT_CHANCE_PERCENT.get(); }
    public static int holyLightChancePercentGodhead() {
        return HOLY_LIGHT_CHANCE_PERCENT_GODHEAD.get();
    }
    /**
     * An integer percent; the default 50 means 50%.
     */
    public static int holyLightDamagePercent() { return HOLY_LIGHT_DAMAGE_PERCENT.get(); }
}
