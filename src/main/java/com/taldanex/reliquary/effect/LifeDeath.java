/*
 * Runs a worn curio's cycle: it puts the wearer into a timed death form, counts kill weight toward
 * revival, and then either revives or kills the player and starts a cooldown. Persistent state is
 * read and written through PlayerFlags, and tickPlayer drives the death-form timer each tick.
 * Static maps and sets keyed by player UUID hold the transient state: the hit guard, the expiry
 * marker, recent kill stamps and a per-player boss bar HUD. The entry points are tryNullify and
 * activate, which start the form, and tickPlayer, onKill, onPlayerDeath, onRespawn and onUnequip,
 * which move it on; each ends by refreshing the equipped stack's display tag, the HUD and the
 * sync.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.util.CurioHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public final class LifeDeath {
    private static final TagKey<EntityType<?>> FORGE_BOSSES = TagKey.m_203882_(
            Registries.f_256939_, new ResourceLocation("forge", "bosses"));
    private static final TagKey<EntityType<?>> COMMON_BOSSES = TagKey.m_203882_(
            Registries.f_256939_, new ResourceLocation("c", "bosses"));
    private static final TagKey<EntityType<?>> TALDANEX_BOSSES = TagKey.m_203882_(
            Registries.f_256939_, TaldanexReliquary.id("bosses"));
    /**
     * Key of the damage type used for the lethal hit when the death form ends without enough
     * kills; revivalFailureSource falls back to a vanilla type if this key is not registered.
     */
    private static final ResourceKey<DamageType> REVIVAL_FAILURE_DAMAGE = ResourceKey.m_135785_(
            Registries.f_268580_, TaldanexReliquary.id("life_death_failure"));

    /**
     * Per-player tick until which onHurt zeroes and cancels damage; enterDeathForm sets it 40
     * ticks ahead, and expiry, revival, death and unequip remove it.
     */
    private static final Map<UUID, Long> GUARD_UNTIL = new HashMap<>();
    /**
     * Players currently taking the lethal expiry or unequip hit; while a UUID is present,
     * tryNullify refuses to start a new death form, so that hit cannot trigger another one.
     */
    private static final Set<UUID> EXPIRING = new HashSet<>();
    /**
     * Kill stamps from the last 20 ticks, used to count a given player killing a given entity at a
     * given tick only once.
     */
    private static final Set<KillStamp> RECENT_KILLS = new HashSet<>();
    /**
     * Boolean tag written on the worn stack while the death form is active; displayDeathForm
     * prefers it over the player flag.
     */
    public static final String DISPLAY_TAG = "taldanex_reliquary_death_form";
    private static final String LEGACY_RETURN_TAG = "taldanex_reliquary_life_death_return";
    /**
     * One boss bar per player UUID; entries are created lazily by updateHud and disposed by
     * removeHud or clear.
     */
    private static final Map<UUID, HudEntry> HUD_ENTRIES = new HashMap<>();

    private enum HudMode {
        DEATH_FORM,
        COOLDOWN
    }

    /**
     * Pairs a boss bar with the last mode, seconds and kill weight written to it, so that title,
     * color and overlay are only rewritten when one of them changes.
     */
    private static final class HudEntry {
        private final ServerBossEvent bar;

        private HudMode mode;
        /**
         * -1 never equals a real value, because seconds are at least 1; this forces the next
         * comparison to rewrite the title.
         */
        private int shownSeconds = -1;
        private int shownKillWeight = -1;

        private HudEntry(ServerBossEvent bar) {
            this.bar = bar;
        }
    }

    /**
     * Records compare by all three components, so the same killer, victim and tick make a
     * duplicate that HashSet.add rejects.
     */
    private record KillStamp(UUID player, UUID killed, long tick) {
    }

    private LifeDeath() {
    }

    public static boolean wears(LivingEntity entity) {
        return entity != null
                && ReliquaryConfig.enableLifeDeath()
                && CurioHelper.wears(entity, TaldanexReliquary.LIFE_DEATH.get());
    }

    /**
     * True only while the curio is worn, the life-death feature is enabled and the stored cooldown
     * end is strictly after the current level tick.
     */
    public static boolean hasActiveCooldown(ServerPlayer player) {
        return player != null
                && wears(player)
                && PlayerFlags.lifeDeathCooldownUntil(player) > player.m_284548_().m_46467_();
    }

    /**
     * Shortens an active cooldown by the larger of minimumTicks and fraction times the full
     * configured cooldown, rounded up; a negative fraction counts as zero. For example, with a
     * 1200-tick cooldown, fraction 0.25 and minimum 40, the advance is 300; 500 ticks remaining
     * become 200, and 100 remaining become 0, so the cooldown ends now.
     */
    public static void advanceCooldown(ServerPlayer player, double fraction, int minimumTicks) {
        if (!hasActiveCooldown(player)) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        long remaining = PlayerFlags.lifeDeathCooldownUntil(player) - now;
        int advance = Math.max(minimumTicks, (int) Math.ceil(
                ReliquaryConfig.lifeDeathCooldownTicks() * Math.max(0.0, fraction)));
        // The result is clamped at 0, so the end tick never moves before the current tick.
        long next = Math.max(0, remaining - advance);
        PlayerFlags.setLifeDeathCooldownUntil(player, now + next);
        RevelationTracker.sync(player);
        updateHud(player, now);
    }

    public static boolean shieldSuppressed(LivingEntity entity) {
        return wears(entity) && PlayerFlags.isDeathForm(entity);
    }

    /**
     * Reads the guard end for this entity's UUID, defaulting to 0, and compares it with the
     * entity's level time; the guard lapses on its own without being removed.
     */
    public static boolean isGuarded(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        long until = GUARD_UNTIL.getOrDefault(entity.m_20148_(), 0L);
        return until > entity.m_9236_().m_46467_();
    }

    /**
     * A stack that carries the display tag decides the outcome even when the tag is false;
     * otherwise the entity's death-form flag is used, and a null entity yields false.
     */
    public static boolean displayDeathForm(ItemStack stack, LivingEntity entity) {
        if (stack != null && !stack.m_41619_() && stack.m_41782_()
                && stack.m_41783_().m_128441_(DISPLAY_TAG)) {
            return stack.m_41783_().m_128471_(DISPLAY_TAG);
        }
        return entity != null && PlayerFlags.isDeathForm(entity);
    }

    /**
     * Looks up the revival-failure type in the level's damage type registry and falls back to a
     * built-in vanilla type if it is missing, so the lethal hit always has a valid holder.
     */
    public static DamageSource revivalFailureSource(ServerPlayer player) {
        Registry<DamageType> registry = player.m_284548_().m_9598_().m_175515_(Registries.f_268580_);
        Holder<DamageType> holder = registry.m_203636_(REVIVAL_FAILURE_DAMAGE)
                .orElseGet(() -> registry.m_246971_(DamageTypes.f_286979_));
        return new DamageSource(holder);
    }

    /**
     * Matches both the custom key and the fallback type, so a source built by revivalFailureSource
     * is recognised whichever holder it received.
     */
    public static boolean bypassesWholeHitShield(DamageSource source) {
        return source != null && (source.m_276093_(DamageTypes.f_286979_)
                || source.m_276093_(REVIVAL_FAILURE_DAMAGE));
    }

    /**
     * Cancels any hurt event on a server player inside the guard window that opens when the death
     * form starts, and also sets the amount to zero.
     */
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isGuarded(player)) {
            event.setAmount(0.0F);
            event.setCanceled(true);
        }
    }

    /**
     * Passive entry point that gives no feedback; it fails while an expiry hit is in progress,
     * without the curio, during the death form or during an active cooldown, and otherwise starts
     * the death form.
     */
    public static boolean tryNullify(ServerPlayer player) {
        if (EXPIRING.contains(player.m_20148_()) || !wears(player)
                || PlayerFlags.isDeathForm(player)
                || PlayerFlags.lifeDeathCooldownUntil(player) > player.m_284548_().m_46467_()) {
            return false;
        }
        enterDeathForm(player);
        return true;
    }

    /**
     * Manual entry point with the same checks as tryNullify apart from the expiry marker, but it
     * tells the player why it failed.
     */
    public static boolean activate(ServerPlayer player) {
        if (!wears(player)) {
            return false;
        }
        if (PlayerFlags.isDeathForm(player)) {
            player.m_5661_(Component.m_237115_(
                    "item.taldanex-reliquary.life_death.fail.death_form"), true);
            return false;
        }
        if (PlayerFlags.lifeDeathCooldownUntil(player) > player.m_284548_().m_46467_()) {
            long remaining = PlayerFlags.lifeDeathCooldownUntil(player)
                    - player.m_284548_().m_46467_();
            player.m_5661_(Component.m_237110_(
                    "item.taldanex-reliquary.covenant.fail.cooldown",
                    Math.max(1L, (remaining + 19L) / 20L)), true);
            return false;
        }
        enterDeathForm(player);
        return true;
    }

    /**
     * Per-tick driver: with no stored start or duration it only clears the display; inside the
     * window it refreshes the display and HUD; at or past start plus duration it revives if enough
     * kill weight is stored, and otherwise applies the lethal failure hit.
     */
    public static void tickPlayer(ServerPlayer player) {
        long startedAt = PlayerFlags.deathFormStartedAt(player);
        int duration = PlayerFlags.deathFormDuration(player);
        long now = player.m_284548_().m_46467_();
        // Stamps are pruned here as well as in onKill, so the set stays small even when nobody is
        // scoring kills.
        RECENT_KILLS.removeIf(stamp -> stamp.tick() < now - 20);
        if (startedAt <= 0 || duration <= 0) {
            updateEquippedDisplay(player, false);
            updateHud(player, now);
            return;
        }
        if (now < startedAt + duration) {
            updateEquippedDisplay(player, true);
            updateHud(player, now);
            // Syncs only on ticks divisible by 20, that is once a second, instead of every tick.
            if (now % 20 == 0) {
                RevelationTracker.sync(player);
            }
            return;
        }
        // The kill weight is clamped to the required amount in onKill, so reaching it exactly is
        // enough.
        if (PlayerFlags.deathFormKillWeight(player) >= ReliquaryConfig.lifeDeathReviveKillRequired()) {
            GUARD_UNTIL.remove(player.m_20148_());
            revive(player);
            return;
        }
        GUARD_UNTIL.remove(player.m_20148_());
        // The cooldown is marked pending before the hit, so that if the player dies onPlayerDeath
        // keeps it pending and onRespawn starts the cooldown at respawn time.
        EXPIRING.add(player.m_20148_());
        PlayerFlags.setLifeDeathCooldownPending(player, true);
        try {
            // The death form and its attributes are cleared before the hit, so the hit lands on
            // the normal state.
            PlayerFlags.setDeathForm(player, 0, 0);
            updateEquippedDisplay(player, false);
            AttributeManager.apply(player);
            RevelationTracker.sync(player);
            DamageSource cause = revivalFailureSource(player);
            player.f_19802_ = 0;
            player.m_6469_(cause, Float.MAX_VALUE);
        } finally {
            // The finally block lifts the expiry marker even if the damage call throws, so
            // tryNullify is not left blocked.
            EXPIRING.remove(player.m_20148_());
        }
        // If the player survived the hit, the pending flag is cleared and the cooldown starts from
        // the tick on which the form ended.
        if (!player.m_21224_() && player.m_6084_()) {
            PlayerFlags.setLifeDeathCooldownPending(player, false);
            PlayerFlags.setLifeDeathCooldownUntil(player,
                    now + ReliquaryConfig.lifeDeathCooldownTicks());
            RevelationTracker.sync(player);
        }
        updateHud(player, now);
    }

    /**
     * The multiplier grows by the configured step percent for each whole second in the form. For
     * example, base 1.0, step 5 and 65 ticks elapsed give 3 seconds, so 1.0 + 3 × 5 / 100 = 1.15.
     * A cap of zero or less means no cap, and the result is never below 0.
     */
    public static float outgoingMultiplier(LivingEntity attacker) {
        if (!wears(attacker) || !PlayerFlags.isDeathForm(attacker)) {
            return 1.0F;
        }
        long now = attacker.m_9236_().m_46467_();
        long elapsed = Math.max(0, now - PlayerFlags.deathFormStartedAt(attacker));
        double base = ReliquaryConfig.lifeDeathDamageBase();
        // elapsed / 20 is integer division, so partial seconds add nothing.
        double value = base + (elapsed / 20) * ReliquaryConfig.lifeDeathDamageStepPercent() / 100.0;
        double cap = ReliquaryConfig.lifeDeathDamageCap();
        if (cap > 0) {
            value = Math.min(value, cap);
        }
        return (float) Math.max(0.0, value);
    }

    /**
     * Adds the victim's weight to the killer's total, clamped at the required amount, and ignores
     * self-kills, kills made outside the death form and repeated reports of the same kill in the
     * same tick. For example, with 10 required, a previous total of 8 and weight 5, the total
     * becomes 10 and the threshold counts as newly reached.
     */
    public static void onKill(ServerPlayer killer, LivingEntity killed) {
        if (!wears(killer) || !PlayerFlags.isDeathForm(killer) || killer == killed) {
            return;
        }
        long now = killer.m_284548_().m_46467_();
        RECENT_KILLS.removeIf(recent -> recent.tick() < now - 20);
        KillStamp stamp = new KillStamp(killer.m_20148_(), killed.m_20148_(), now);
        // add returns false when an equal stamp already exists, which drops the duplicate report.
        if (!RECENT_KILLS.add(stamp)) {
            return;
        }
        int weight = killWeight(killed, killer);
        int required = ReliquaryConfig.lifeDeathReviveKillRequired();
        int previous = PlayerFlags.deathFormKillWeight(killer);
        int total = Math.min(required, previous + weight);
        boolean newlyReached = previous < required && total >= required;
        // The registry key may be null, in which case the log falls back to the entity type's
        // string form.
        ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(killed.m_6095_());
        TaldanexReliquary.LOGGER.info(
                "生死逆转击杀计数：玩家={}、目标={}、类型={}、本次权重={}、累计={}/{}、结果={}、tick={}",
                killer.m_7755_().getString(),
                killed.m_7755_().getString(),
                typeId == null ? killed.m_6095_().toString() : typeId.toString(),
                weight,
                total,
                required,
                previous >= required ? "已达标待倒计时" : newlyReached ? "达标待倒计时" : "继续",
                now);
        PlayerFlags.setDeathFormKillWeight(killer, total);
        RevelationTracker.sync(killer);
        updateHud(killer, now);
    }

    /**
     * A death during the death form, or while a cooldown is pending, leaves the cooldown pending
     * for onRespawn; all transient markers and the HUD for the player are dropped either way.
     */
    public static void onPlayerDeath(ServerPlayer player) {
        boolean hadDeathForm = PlayerFlags.deathFormStartedAt(player) > 0
                && PlayerFlags.deathFormDuration(player) > 0;
        if (hadDeathForm || PlayerFlags.lifeDeathCooldownPending(player)) {
            PlayerFlags.setLifeDeathCooldownPending(player, true);
            PlayerFlags.setDeathForm(player, 0, 0);
        }
        updateEquippedDisplay(player, false);
        GUARD_UNTIL.remove(player.m_20148_());
        EXPIRING.remove(player.m_20148_());
        removeHud(player);
    }

    /**
     * The pending cooldown starts from the respawn tick rather than the death tick, so the whole
     * cooldown is spent alive.
     */
    public static void onRespawn(ServerPlayer player) {
        clearLegacyReturnState(player);
        if (!PlayerFlags.lifeDeathCooldownPending(player)) {
            updateEquippedDisplay(player, false);
            updateHud(player, player.m_284548_().m_46467_());
            return;
        }
        PlayerFlags.setLifeDeathCooldownPending(player, false);
        PlayerFlags.setDeathForm(player, 0, 0);
        updateEquippedDisplay(player, false);
        PlayerFlags.setLifeDeathCooldownUntil(player,
                player.m_284548_().m_46467_() + ReliquaryConfig.lifeDeathCooldownTicks());
        AttributeManager.apply(player);
        RevelationTracker.sync(player);
        updateHud(player, player.m_284548_().m_46467_());
    }

    /**
     * Removing the curio during the death form has the same outcome as failing it: the state is
     * cleared and the lethal hit is applied under the expiry marker. If the player survives, the
     * cooldown starts at once. In any other state only the display, the markers and the HUD are
     * cleared.
     */
    public static void onUnequip(ServerPlayer player) {
        if (PlayerFlags.isDeathForm(player)) {
            long now = player.m_284548_().m_46467_();
            PlayerFlags.setLifeDeathCooldownPending(player, true);
            PlayerFlags.setDeathForm(player, 0, 0);
            updateEquippedDisplay(player, false);
            AttributeManager.apply(player);
            RevelationTracker.sync(player);
            GUARD_UNTIL.remove(player.m_20148_());
            EXPIRING.add(player.m_20148_());
            // The HUD is removed before the hit; a surviving player gets it back on the next
            // updateHud while the cooldown runs.
            removeHud(player);
            player.f_19802_ = 0;
            try {
                player.m_6469_(revivalFailureSource(player), Float.MAX_VALUE);
            } finally {
                EXPIRING.remove(player.m_20148_());
            }
            if (!player.m_21224_() && player.m_6084_()) {
                PlayerFlags.setLifeDeathCooldownPending(player, false);
                PlayerFlags.setLifeDeathCooldownUntil(player,
                        now + ReliquaryConfig.lifeDeathCooldownTicks());
                RevelationTracker.sync(player);
            }
            return;
        }
        updateEquippedDisplay(player, false);
        GUARD_UNTIL.remove(player.m_20148_());
        EXPIRING.remove(player.m_20148_());
        removeHud(player);
    }

    /**
     * Reconciles generated view state and temporary markers with the authoritative player data.
     */
    public static void syncDisplayState(ServerPlayer player) {
        clearLegacyReturnState(player);
        // A pending cooldown is resolved as if the player had just respawned.
        if (PlayerFlags.lifeDeathCooldownPending(player)) {
            onRespawn(player);
            return;
        }
        if (!wears(player)) {
            PlayerFlags.setDeathForm(player, 0, 0);
            updateEquippedDisplay(player, false);
            removeHud(player);
            return;
        }
        boolean active = PlayerFlags.isDeathForm(player);
        // Stored start or duration values that the flags do not report as an active form are
        // zeroed, so tickPlayer does not later treat them as an expired form.
        if (!active && (PlayerFlags.deathFormStartedAt(player) > 0
                || PlayerFlags.deathFormDuration(player) > 0)) {
            PlayerFlags.setDeathForm(player, 0, 0);
        }
        updateEquippedDisplay(player, active);
        updateHud(player, player.m_284548_().m_46467_());
    }

    /**
     * Drops every transient entry for one player, including the kill stamps they made, without
     * touching persistent flags.
     */
    public static void forget(ServerPlayer player) {
        if (player != null) {
            GUARD_UNTIL.remove(player.m_20148_());
            EXPIRING.remove(player.m_20148_());
            RECENT_KILLS.removeIf(stamp -> stamp.player().equals(player.m_20148_()));
            removeHud(player);
        }
    }

    /**
     * Finishes every bar before clearing the map, so no bar is left shown to players.
     */
    public static void clear() {
        for (HudEntry entry : HUD_ENTRIES.values()) {
            entry.bar.m_7706_();
        }
        HUD_ENTRIES.clear();
        GUARD_UNTIL.clear();
        EXPIRING.clear();
        RECENT_KILLS.clear();
    }

    /**
     * Removing the last key also removes the now-empty tag from the stack.
     */
    private static void removeTag(ItemStack stack, String key) {
        if (stack == null || !stack.m_41782_()) {
            return;
        }
        stack.m_41783_().m_128473_(key);
        if (stack.m_41783_().m_128456_()) {
            stack.m_41751_(null);
        }
    }

    /**
     * Clears the stored return item through PlayerFlags and strips the legacy return tag from
     * every matching stack in the three inventory lists, plus one more stack reached through the
     * player's menu.
     */
    private static void clearLegacyReturnState(ServerPlayer player) {
        PlayerFlags.clearLegacyLifeDeathReturnItem(player);
        for (ItemStack stack : player.m_150109_().f_35974_) {
            clearLegacyReturnMarker(stack);
        }
        for (ItemStack stack : player.m_150109_().f_35975_) {
            clearLegacyReturnMarker(stack);
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            clearLegacyReturnMarker(stack);
        }
        clearLegacyReturnMarker(player.f_36096_.m_142621_());
    }

    /**
     * Only stacks of the life-death item are changed; empty stacks and other items are skipped.
     */
    private static void clearLegacyReturnMarker(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_150930_(TaldanexReliquary.LIFE_DEATH.get())) {
            return;
        }
        removeTag(stack, LEGACY_RETURN_TAG);
    }

    /**
     * Read-only views of a player's HUD entry; with no entry they return false, an empty string, 0
     * or null.
     */
    public static boolean hudVisible(ServerPlayer player) {
        HudEntry entry = HUD_ENTRIES.get(player.m_20148_());
        return entry != null && entry.bar.m_8324_().contains(player);
    }
    public static String hudTitle(ServerPlayer player) {
        HudEntry entry = HUD_ENTRIES.get(player.m_20148_());
        return entry == null ? "" : entry.bar.m_18861_().getString();
    }
    public static float hudProgress(ServerPlayer player) {
        HudEntry entry = HUD_ENTRIES.get(player.m_20148_());
        return entry == null ? 0.0F : entry.bar.m_142717_();
    }
    public static BossEvent.BossBarColor hudColor(ServerPlayer player) {
        HudEntry entry = HUD_ENTRIES.get(player.m_20148_());
        return entry == null ? null : entry.bar.m_18862_();
    }
    public static boolean expiryInProgressForTest(ServerPlayer player) {
        return EXPIRING.contains(player.m_20148_());
    }

    private static void enterDeathForm(ServerPlayer player) {
        // The effects are copied first because removing each one changes the collection being
        // iterated.
        for (MobEffectInstance effect : List.copyOf(player.m_21220_())) {
            player.m_21195_(effect.m_19544_());
        }
        player.m_21153_(player.m_21233_());
        long now = player.m_284548_().m_46467_();
        int duration = ReliquaryConfig.lifeDeathDeathFormTicks();
        PlayerFlags.setLifeDeathCooldownPending(player, false);
        PlayerFlags.setDeathForm(player, now, duration);
        updateEquippedDisplay(player, true);
        // 40 ticks of full damage immunity, about two seconds at 20 ticks per second, take effect
        // as soon as the form starts.
        GUARD_UNTIL.put(player.m_20148_(), now + 40);
        AttributeManager.apply(player);
        RevelationTracker.sync(player);
        updateHud(player, now);
        playDeathFormEffects(player);
        TaldanexReliquary.LOGGER.info(
                "生死逆转进入死形态：玩家={}、开始 tick={}、持续={} tick、初始权重=0/{}",
                player.m_7755_().getString(), now, duration,
                ReliquaryConfig.lifeDeathReviveKillRequired());
    }

    /**
     * Ends the form successfully: it heals to full, starts the full cooldown from this tick, and
     * records the health before and after in the log.
     */
    private static void revive(ServerPlayer player) {
        float healthBefore = player.m_21223_();
        long now = player.m_284548_().m_46467_();
        PlayerFlags.setLifeDeathCooldownPending(player, false);
        PlayerFlags.setDeathForm(player, 0, 0);
        updateEquippedDisplay(player, false);
        player.m_21153_(player.m_21233_());
        long cooldownUntil = now + ReliquaryConfig.lifeDeathCooldownTicks();
        PlayerFlags.setLifeDeathCooldownUntil(player, cooldownUntil);
        AttributeManager.apply(player);
        RevelationTracker.sync(player);
        updateHud(player, now);
        playReviveEffects(player);
        TaldanexReliquary.LOGGER.info(
                "生死逆转倒计时结束复活：玩家={}、生命 {}→{}、tick={}、冷却截止={}、死形态=false",
                player.m_7755_().getString(), healthBefore, player.m_21223_(), now, cooldownUntil);
    }

    private static void playDeathFormEffects(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123745_, player.m_20185_(),
                player.m_20186_() + 1.0D, player.m_20189_(), 28, 0.55D, 0.85D, 0.55D, 0.02D);
        level.m_8767_(ParticleTypes.f_123746_, player.m_20185_(),
                player.m_20186_() + 1.0D, player.m_20189_(), 20, 0.50D, 0.75D, 0.50D, 0.01D);
        level.m_8767_(ParticleTypes.f_123755_, player.m_20185_(),
                player.m_20186_() + 0.3D, player.m_20189_(), 10, 0.40D, 0.30D, 0.40D, 0.01D);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12404_, SoundSource.PLAYERS, 0.8F, 0.65F);
    }

    private static void playReviveEffects(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123767_, player.m_20185_(),
                player.m_20186_() + 1.0D, player.m_20189_(), 32, 0.50D, 0.80D, 0.50D, 0.12D);
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(),
                player.m_20186_() + 1.0D, player.m_20189_(), 18, 0.45D, 0.65D, 0.45D, 0.03D);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9F, 1.3F);
    }

    /**
     * Chooses the HUD mode in order: the death form while ticks remain, then the cooldown while
     * its end is in the future; with neither, or without the curio, or when the player is dead,
     * the bar is removed.
     */
    private static void updateHud(ServerPlayer player, long now) {
        if (!wears(player) || player.m_21224_()) {
            removeHud(player);
            return;
        }
        HudMode mode = null;
        int remainingTicks = 0;
        int totalTicks = 0;
        int killWeight = -1;
        int killRequired = -1;
        BossEvent.BossBarColor color = BossEvent.BossBarColor.RED;
        if (PlayerFlags.isDeathForm(player)) {
            int duration = PlayerFlags.deathFormDuration(player);
            // Clamped at 0, so an elapsed form falls through to the cooldown check instead of
            // showing a negative time.
            remainingTicks = (int) Math.max(0, PlayerFlags.deathFormStartedAt(player) + duration - now);
            if (duration > 0 && remainingTicks > 0) {
                mode = HudMode.DEATH_FORM;
                totalTicks = duration;
                killWeight = PlayerFlags.deathFormKillWeight(player);
                killRequired = ReliquaryConfig.lifeDeathReviveKillRequired();
                color = BossEvent.BossBarColor.RED;
            }
        }
        if (mode == null) {
            long cooldown = PlayerFlags.lifeDeathCooldownUntil(player);
            if (cooldown > now) {
                mode = HudMode.COOLDOWN;
                // The remaining cooldown is capped at Integer.MAX_VALUE before the cast, and the
                // total is at least 1, so the progress division never divides by zero.
                remainingTicks = (int) Math.min(Integer.MAX_VALUE, cooldown - now);
                totalTicks = Math.max(1, ReliquaryConfig.lifeDeathCooldownTicks());
                color = BossEvent.BossBarColor.BLUE;
            }
        }
        if (mode == null) {
            removeHud(player);
            return;
        }
        // Seconds are rounded up with a floor of 1, as in activate: 39 ticks show 2 seconds.
        int seconds = Math.max(1, (remainingTicks + 19) / 20);
        HudEntry entry = HUD_ENTRIES.get(player.m_20148_());
        if (entry == null) {
            Component title = hudTitle(mode, seconds, killWeight, killRequired);
            entry = new HudEntry(new ServerBossEvent(title, color,
                    BossEvent.BossBarOverlay.PROGRESS));
            entry.mode = mode;
            entry.shownSeconds = seconds;
            entry.shownKillWeight = killWeight;
            // A new bar has three boolean flags turned off, and is then given its player, title,
            // color, overlay and progress.
            entry.bar.m_7003_(false);
            entry.bar.m_7006_(false);
            entry.bar.m_7005_(false);
            entry.bar.m_142711_(Mth.m_14036_((float) remainingTicks / totalTicks, 0.0F, 1.0F));
            entry.bar.m_6543_(player);
            entry.bar.m_6456_(title);
            entry.bar.m_6451_(color);
            entry.bar.m_5648_(BossEvent.BossBarOverlay.PROGRESS);
            entry.bar.m_142711_(Mth.m_14036_((float) remainingTicks / totalTicks, 0.0F, 1.0F));
            // shownSeconds is reset after creation, so the next update writes title, color and
            // overlay once more.
            entry.shownSeconds = -1;
            HUD_ENTRIES.put(player.m_20148_(), entry);
            return;
        }
        // The player is added back if they were removed from an existing bar.
        if (!entry.bar.m_8324_().contains(player)) {
            entry.bar.m_6543_(player);
        }
        // killRequired is not compared, so a change in the configured requirement alone shows up
        // only after seconds, mode or weight change.
        if (entry.mode != mode || entry.shownSeconds != seconds || entry.shownKillWeight != killWeight) {
            entry.mode = mode;
            entry.shownSeconds = seconds;
            entry.shownKillWeight = killWeight;
            entry.bar.m_6456_(hudTitle(mode, seconds, killWeight, killRequired));
            entry.bar.m_6451_(color);
            entry.bar.m_5648_(BossEvent.BossBarOverlay.PROGRESS);
        }
        entry.bar.m_142711_(Mth.m_14036_((float) remainingTicks / totalTicks, 0.0F, 1.0F));
    }

    private static Component hudTitle(HudMode mode, int seconds, int killWeight, int requiredKills) {
        if (mode == HudMode.DEATH_FORM) {
            return Component.m_237110_("message.taldanex-reliquary.life_death.hud.death_form",
                    seconds, killWeight, requiredKills);
        }
        return Component.m_237110_("message.taldanex-reliquary.life_death.hud.cooldown", seconds);
    }

    /**
     * Detaches the player and finishes the bar once no players remain on it.
     */
    private static void removeHud(ServerPlayer player) {
        HudEntry entry = HUD_ENTRIES.remove(player.m_20148_());
        if (entry != null) {
            entry.bar.m_6539_(player);
            if (entry.bar.m_8324_().isEmpty()) {
                entry.bar.m_7706_();
            }
        }
    }

    /**
     * Edits only the first life-death stack found in the covenant curio slots. It works on a copy
     * and writes it back only if it differs, setting or removing the display tag and always
     * stripping the legacy return tag. Without the curio inventory or the covenant group nothing
     * happens.
     */
    private static void updateEquippedDisplay(ServerPlayer player, boolean deathForm) {
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(player).orElse(null);
        if (handler == null) {
            return;
        }
        ICurioStacksHandler stacks = handler.getCurios().get("covenant");
        if (stacks == null) {
            return;
        }
        for (int slot = 0; slot < stacks.getSlots(); slot++) {
            ItemStack worn = stacks.getStacks().getStackInSlot(slot);
            if (!worn.m_150930_(TaldanexReliquary.LIFE_DEATH.get())) {
                continue;
            }
            ItemStack updated = worn.m_41777_();
            if (deathForm) {
                updated.m_41784_().m_128379_(DISPLAY_TAG, true);
            } else if (updated.m_41782_()) {
                updated.m_41783_().m_128473_(DISPLAY_TAG);
            }
            if (updated.m_41782_()) {
                updated.m_41783_().m_128473_(LEGACY_RETURN_TAG);
                // An empty tag is removed, so a stack whose only tag was the display tag matches a
                // plain stack.
                if (updated.m_41783_().m_128456_()) {
                    updated.m_41751_(null);
                }
            }
            if (!ItemStack.m_41728_(updated, worn)) {
                stacks.getStacks().setStackInSlot(slot, updated);
            }
            return;
        }
    }

    /**
     * Config lines of the form id=weight are checked in order against the victim's registry id.
     * The first matching line with a valid integer wins, with a floor of 1, so
     * "minecraft:zombie=0" gives 1. Lines that do not parse are skipped. With no match, an entity
     * in any of the three boss tags gets the configured boss weight, and any other entity gets 1.
     */
    private static int killWeight(LivingEntity killed, ServerPlayer player) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(killed.m_6095_());
        if (id != null) {
            for (String line : ReliquaryConfig.lifeDeathKillWeights()) {
                // A limit of 2 splits only at the first '=', so the weight part keeps any later
                // '=' and then fails to parse.
                String[] parts = line.split("=", 2);
                if (parts.length == 2 && id.toString().equals(parts[0].trim())) {
                    try {
                        return Math.max(1, Integer.parseInt(parts[1].trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        EntityType<?> type = killed.m_6095_();
        if (type.m_204039_(FORGE_BOSSES)
                || type.m_204039_(COMMON_BOSSES)
                || type.m_204039_(TALDANEX_BOSSES)) {
            return ReliquaryConfig.lifeDeathBossWeight();
        }
        return 1;
    }
}
