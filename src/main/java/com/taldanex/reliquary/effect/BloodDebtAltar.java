/*
 * Lets a wearer of the Blood Debt Altar turn part of each hit into a debt paid off over later
 * ticks, and spend health to build a capped blood shield. onPostMitigationHurt splits a hit into
 * damage now and a Debt entry. tickPlayer then pays each debt's share per tick through
 * silentDeduct, which takes from absorption, the blood shield, the soul shield, black hearts and
 * finally health, in that order. Kills shorten debts, and a boss kill wipes them. Static maps
 * keyed by player id hold the debts and the tick of the last hurt, which decides how health
 * changes reach the client.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.net.ReliquaryNetworking;
import com.taldanex.reliquary.util.CurioHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.registries.ForgeRegistries;

public final class BloodDebtAltar {
    /**
     * Damage type given to debt payments. debtSource copies the original hit's entities and
     * position into it.
     */
    private static final ResourceKey<DamageType> BLOOD_DEBT_TYPE = ResourceKey.m_135785_(Registries.f_268580_,
            TaldanexReliquary.id("blood_debt"));
    /**
     * Boss tags from three namespaces. isBoss accepts any of them or the configured id list.
     */
    private static final TagKey<EntityType<?>> FORGE_BOSSES = TagKey.m_203882_(Registries.f_256939_,
            new ResourceLocation("forge", "bosses"));
    private static final TagKey<EntityType<?>> COMMON_BOSSES = TagKey.m_203882_(Registries.f_256939_,
            new ResourceLocation("c", "bosses"));
    private static final TagKey<EntityType<?>> TALDANEX_BOSSES = TagKey.m_203882_(Registries.f_256939_,
            TaldanexReliquary.id("bosses"));

    /**
     * Per-player list of open debts. The entry is removed when the list empties, so a missing key
     * means no debt.
     */
    private static final Map<UUID, List<Debt>> DEBTS = new HashMap<>();
    /**
     * Tick of the last hurt a wearer took through onPostMitigationHurt, read by
     * hasExternalHurtThisTick.
     */
    private static final Map<UUID, Long> LAST_EXTERNAL_HURT_TICK = new HashMap<>();

    private BloodDebtAltar() {
    }

    public static boolean wears(LivingEntity entity) {
        return entity != null && ReliquaryConfig.enableBloodDebtAltar()
                && CurioHelper.wears(entity, TaldanexReliquary.BLOOD_DEBT_ALTAR.get());
    }

    /**
     * Clamps the stored value so a negative flag reads as zero.
     */
    public static double shield(LivingEntity entity) {
        return Math.max(0.0, PlayerFlags.bloodDebtShield(entity));
    }

    public static void setShield(ServerPlayer player, double value) {
        writeShield(player, value);
        sync(player);
    }

    /**
     * Non-wearers are sent zero, so the client shows no shield after the altar is removed.
     */
    public static void sync(ServerPlayer player) {
        ReliquaryNetworking.sendBloodDebtShield(player, wears(player) ? shield(player) : 0.0);
    }

    /**
     * Returns the damage to apply now. The hurt tick is recorded before the covenant check, so
     * exempt hits still count as a hurt this tick.
     */
    public static float onPostMitigationHurt(ServerPlayer player, DamageSource source, float amount) {
        if (player == null || amount <= 0.0F || !wears(player)) {
            return amount;
        }
        long now = player.m_284548_().m_46467_();
        LAST_EXTERNAL_HURT_TICK.put(player.m_20148_(), now);
        if (HolyLightEffect.isCovenantEffect(source)) {
            return amount;
        }

        // Example: a 10-damage hit at 40% defers 4 and applies 6 now. If the minimum is 5, then 4
        // is at or below it, so all 10 is applied and nothing is queued.
        double reduction = Math.max(0.0, Math.min(100.0, ReliquaryConfig.bloodDebtReductionPercent()));
        float deferred = (float) (amount * reduction / 100.0);
        if (deferred <= 0.0F) {
            return amount;
        }
        float immediate = Math.max(0.0F, amount - deferred);
        double minimum = ReliquaryConfig.bloodDebtMinDeferredDamage();
        // A deferred part at or below the minimum is not queued at all, so the player takes the
        // whole hit now.
        if (minimum > 0.0 && deferred <= minimum + 1.0e-6F) {
            return amount;
        }
        int ticks = ReliquaryConfig.bloodDebtDeferTicks();
        DamageSource debtSource = debtSource(player, source);
        // Each hit adds its own segment, so several hits give several debts paid in parallel.
        DEBTS.computeIfAbsent(player.m_20148_(), ignored -> new ArrayList<>())
                .add(new Debt(deferred, ticks, ticks, debtSource));
        return immediate;
    }

    /**
     * Each debt pays the smaller of its rest and its fixed per-tick share. The combined payment
     * uses the last debt's source, or a default source from the player's damage sources if the
     * list is empty.
     */
    public static void tickPlayer(ServerPlayer player) {
        List<Debt> debts = DEBTS.get(player.m_20148_());
        if (debts == null) {
            return;
        }
        // Taking the altar off or dying drops every debt unpaid.
        if (!wears(player) || player.m_21224_()) {
            debts.clear();
            return;
        }
        double amount = 0.0;
        DamageSource source = player.m_269291_().m_269425_();
        for (Debt debt : debts) {
            double payment = Math.min(debt.remainingAmount(), debt.perTick());
            debt.remainingAmount -= payment;
            debt.remainingTicks--;
            amount += payment;
            source = debt.source();
        }
        // A debt whose ticks were cut by kills is removed when they reach zero, and its unpaid
        // rest is forgiven.
        debts.removeIf(debt -> debt.remainingTicks() <= 0 || debt.remainingAmount() <= 1.0e-6);
        if (debts.isEmpty()) {
            DEBTS.remove(player.m_20148_());
        }
        if (amount > 0.0) {
            silentDeduct(player, amount, source);
        }
    }

    /**
     * Example: with health 15, max 20, a 50% cap, a shield of 4 and 50% absorb, 14 health is
     * available and there is room for 6 more shield. The gain is min(6, 7) = 6, the cost is 12,
     * health drops to 3 and the shield reaches 10.
     */
    public static boolean activate(ServerPlayer player) {
        if (!wears(player)) {
            return false;
        }
        // Only health above 1 HP can be converted into the shield.
        double availableHealth = player.m_21223_() - 1.0;
        if (availableHealth < 0.5) {
            fail(player, "item.taldanex-reliquary.blood_debt_altar.fail.life");
            return false;
        }
        double cost = healthCostFor(availableHealth, shield(player), player.m_21233_(),
                ReliquaryConfig.bloodDebtCapMaxHealthPercent(), ReliquaryConfig.bloodDebtActiveAbsorbPercent());
        if (cost < 0.0) {
            fail(player, "item.taldanex-reliquary.blood_debt_altar.fail.full");
            return false;
        }
        double conversion = ReliquaryConfig.bloodDebtActiveAbsorbPercent() / 100.0;
        double gain = cost * conversion;
        // Health is never set below 1 by activation.
        player.m_21153_((float) Math.max(1.0, player.m_21223_() - cost));
        setShield(player, shield(player) + gain);
        return true;
    }

    /**
     * Self-kills are ignored. A boss kill clears all debts even if the boss is not hostile.
     */
    public static void onKill(ServerPlayer killer, LivingEntity killed) {
        if (!wears(killer) || killed == killer) {
            return;
        }
        if (isBoss(killed)) {
            DEBTS.remove(killer.m_20148_());
            return;
        }
        if (!isHostile(killed)) {
            return;
        }
        List<Debt> debts = DEBTS.get(killer.m_20148_());
        if (debts == null) {
            return;
        }
        // Each kill removes this many ticks from every debt. For example, 2 seconds removes 40
        // ticks, and the amounts stay unchanged.
        double reduce = Math.max(0.0, ReliquaryConfig.bloodDebtKillReduceSeconds() * 20.0);
        for (Debt debt : debts) {
            debt.remainingTicks = Math.max(0, debt.remainingTicks - (int) Math.round(reduce));
        }
        debts.removeIf(debt -> debt.remainingTicks() <= 0);
        if (debts.isEmpty()) {
            DEBTS.remove(killer.m_20148_());
        }
    }

    /**
     * Unlike forget, this also sends a shield sync to the client.
     */
    public static void onDeathOrUnequip(ServerPlayer player) {
        DEBTS.remove(player.m_20148_());
        LAST_EXTERNAL_HURT_TICK.remove(player.m_20148_());
        sync(player);
    }

    public static void forget(ServerPlayer player) {
        if (player != null) {
            DEBTS.remove(player.m_20148_());
            LAST_EXTERNAL_HURT_TICK.remove(player.m_20148_());
        }
    }

    public static void clear() {
        DEBTS.clear();
        LAST_EXTERNAL_HURT_TICK.clear();
    }

    public static int segmentCount(ServerPlayer player) {
        List<Debt> debts = DEBTS.get(player.m_20148_());
        return debts == null ? 0 : debts.size();
    }

    public static double pending(ServerPlayer player) {
        List<Debt> debts = DEBTS.get(player.m_20148_());
        if (debts == null) {
            return 0.0;
        }
        return debts.stream().mapToDouble(Debt::remainingAmount).sum();
    }

    public static boolean hasExternalHurtThisTickForTest(ServerPlayer player) {
        return hasExternalHurtThisTick(player);
    }

    public static double activationHealthCostForTest(double availableHealth, double currentShield,
            double maxHealth, double capPercent, double activeAbsorbPercent) {
        return healthCostFor(availableHealth, currentShield, maxHealth, capPercent, activeAbsorbPercent);
    }

    /**
     * Example: a payment of 5 with 2 absorption, a shield of 1 and no soul shield or black hearts
     * leaves 2 to come off health.
     */
    private static void silentDeduct(ServerPlayer player, double amount, DamageSource source) {
        double remaining = amount;
        if (remaining > 0.0 && player.m_6103_() > 0.0F) {
            float used = (float) Math.min(player.m_6103_(), remaining);
            player.m_7911_(Math.max(0.0F, player.m_6103_() - used));
            remaining -= used;
        }

        boolean shieldChanged = false;
        if (remaining > 0.0) {
            double blood = Math.min(shield(player), remaining);
            if (blood > 0.0) {
                writeShield(player, shield(player) - blood);
                remaining -= blood;
                shieldChanged = true;
            }
        }
        if (remaining > 0.0) {
            double soul = Math.min(remaining, SoulShield.points(player));
            if (soul > 0.0) {
                SoulShield.deduct(player, soul);
                remaining -= soul;
            }
        }
        if (remaining > 0.0) {
            // Black hearts count only up to the maximum DemonPact allows for this player.
            double black = Math.min(remaining,
                    Math.min(PlayerFlags.blackHeartPoints(player), DemonPact.blackHeartMaxPoints(player)));
            if (black > 0.0) {
                DemonPact.deductBlackHearts(player, black);
                remaining -= black;
            }
        }
        if (remaining > 0.0) {
            float expectedHealth = (float) Math.max(0.0, player.m_21223_() - remaining);
            // If the player was already hurt this tick, only the shield is synced; otherwise the
            // health change is sent to the client as a quiet update.
            if (hasExternalHurtThisTick(player)) {
                if (shieldChanged) {
                    sync(player);
                }
            } else {
                ReliquaryNetworking.sendBloodDebtQuietHealth(player, shield(player), expectedHealth);
            }
            // Health is set directly instead of going through the hurt path. If it reaches zero,
            // the player dies by the debt's source.
            player.m_21153_(expectedHealth);
            if (player.m_21223_() <= 0.0F) {
                player.m_6667_(source);
            }
        } else if (shieldChanged) {
            sync(player);
        }
    }

    /**
     * Clamps to the range from 0 to the cap. With max health 20 and a 50% cap, values above 10 are
     * stored as 10.
     */
    private static void writeShield(ServerPlayer player, double value) {
        double cap = Math.max(0.0, player.m_21233_() * ReliquaryConfig.bloodDebtCapMaxHealthPercent() / 100.0);
        PlayerFlags.setBloodDebtShield(player, Math.min(cap, Math.max(0.0, value)));
    }

    private static DamageSource debtSource(ServerPlayer player, DamageSource original) {
        Holder.Reference<DamageType> holder = player.m_284548_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(BLOOD_DEBT_TYPE);
        return new DamageSource(holder, original.m_7640_(), original.m_7639_(), original.m_7270_());
    }

    /**
     * Returns the health to spend, or -1 when there is too little health, no conversion or no room
     * below the cap. activate treats -1 as full.
     */
    private static double healthCostFor(double availableHealth, double currentShield, double maxHealth,
            double capPercent, double activeAbsorbPercent) {
        if (availableHealth < 0.5) {
            return -1.0;
        }
        double conversion = Math.max(0.0, activeAbsorbPercent) / 100.0;
        double cap = Math.max(0.0, maxHealth) * Math.max(0.0, capPercent) / 100.0;
        double room = Math.max(0.0, cap - Math.max(0.0, currentShield));
        if (conversion <= 0.0 || room <= 1.0e-6) {
            return -1.0;
        }
        double gain = Math.min(room, availableHealth * conversion);
        // The gain is capped by the room left, then turned back into health. For example, a gain
        // of 6 at 0.5 conversion costs 12.
        return gain > 1.0e-6 ? gain / conversion : -1.0;
    }

    private static boolean hasExternalHurtThisTick(ServerPlayer player) {
        long now = player.m_284548_().m_46467_();
        // Long.MIN_VALUE stands for players with no record, so they read as not hurt.
        return LAST_EXTERNAL_HURT_TICK.getOrDefault(player.m_20148_(), Long.MIN_VALUE) == now;
    }

    /**
     * Enemy instances count, and so do entity type ids listed in the extra-hostile config.
     */
    private static boolean isHostile(LivingEntity entity) {
        if (entity instanceof Enemy) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && ReliquaryConfig.bloodDebtExtraHostileEntities().contains(id.toString());
    }

    private static boolean isBoss(LivingEntity entity) {
        EntityType<?> type = entity.m_6095_();
        if (type.m_204039_(FORGE_BOSSES) || type.m_204039_(COMMON_BOSSES) || type.m_204039_(TALDANEX_BOSSES)) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return id != null && ReliquaryConfig.bloodDebtExtraBossEntities().contains(id.toString());
    }

    private static void fail(ServerPlayer player, String key) {
        player.m_5661_(Component.m_237115_(key), true);
    }

    /**
     * perTick is fixed at creation as total over totalTicks, so paying it on every remaining tick
     * clears the total unless kills cut the ticks short.
     */
    private static final class Debt {
        private final double perTick;
        private int remainingTicks;
        private double remainingAmount;
        private final DamageSource source;

        private Debt(double total, int totalTicks, int remainingTicks, DamageSource source) {
            this.perTick = total / totalTicks;
            this.remainingTicks = remainingTicks;
            this.remainingAmount = total;
            this.source = source;
        }

        private int remainingTicks() {
            return remainingTicks;
        }

        private double perTick() {
            return perTick;
        }

        private double remainingAmount() {
            return remainingAmount;
        }

        private DamageSource source() {
            return source;
        }
    }
}
