// Stand-in for Minecraft's LivingEntity: health, absorption, effects, attributes, hands, swing and Forge's hurt/death pipeline.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final ItemStack[] hands = {ItemStack.f_41583_, ItemStack.f_41583_};
    protected final List<ItemStack> armor = new ArrayList<>(List.of(ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_));
    private float health, absorption, lastHurt;
    private boolean dead;
    public int f_20916_;
    public int deathTime;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private boolean swinging, usingItem;
    private int swingTime, useItemTicks;
    private float attackAnim, oAttackAnim;
    private ItemStack useItem = ItemStack.f_41583_;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        for (Attribute a : Attributes.ALL) attributes.put(a, new AttributeInstance(a));
        attributes.get(Attributes.f_22276_).setBaseValue(type.maxHealth());
        health = m_21233_();
    }

    // --- attributes, health, absorption
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.get(attribute).getValue(); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(value, m_21233_())); }
    public float m_6103_() { return absorption; }
    public void m_7911_(float value) { absorption = Math.max(0.0F, value); }
    public boolean m_21224_() { return health <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    public boolean isDead() { return dead; }

    // --- effects
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.m_19544_());
        if (old == null) {
            effects.put(instance.m_19544_(), instance);
            return true;
        }
        return old.update(instance);
    }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }

    // --- hands, armor, use and swing
    public ItemStack getItemInHand(boolean mainHand) { return hands[mainHand ? 0 : 1]; }
    public void setItemInHand(boolean mainHand, ItemStack stack) { hands[mainHand ? 0 : 1] = stack; }
    public ItemStack m_21205_() { return getItemInHand(true); }
    public Iterable<ItemStack> m_6168_() { return armor; }
    public void setArmor(int slot, ItemStack stack) { armor.set(slot, stack); }
    public HumanoidArm m_5737_() { return mainArm; }
    public void setMainArm(HumanoidArm arm) { mainArm = arm; }

    public void startUsingItem(boolean mainHand) {
        useItem = getItemInHand(mainHand);
        usingItem = !useItem.m_41619_();
        useItemTicks = 0;
    }
    public void stopUsingItem() {
        usingItem = false;
        useItem = ItemStack.f_41583_;
        useItemTicks = 0;
    }
    public boolean m_6117_() { return usingItem; }
    public ItemStack m_21211_() { return useItem; }
    public int m_21252_() { return usingItem ? useItemTicks : 0; }

    /**
     * Takes no hand and sends no animation packet, unlike Minecraft's swing.
     */
    public void swing() {
        if (!swinging || swingTime >= getCurrentSwingDuration() / 2 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
        }
    }
    public int getCurrentSwingDuration() {
        // Only haste counts as dig speed here; Minecraft's MobEffectUtil also counts conduit
        // power.
        MobEffectInstance haste = m_21124_(MobEffects.DIG_SPEED), fatigue = m_21124_(MobEffects.DIG_SLOWDOWN);
        if (haste != null) return 6 - (1 + haste.m_19564_());
        return fatigue != null ? 6 + (1 + fatigue.m_19564_()) * 2 : 6;
    }
    public float m_21324_(float partialTick) {
        float f = attackAnim - oAttackAnim;
        if (f < 0.0F) f++;
        return oAttackAnim + f * partialTick;
    }

    // --- ticking
    @Override public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.tick();
        if (f_20916_ > 0) f_20916_--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        // Effects run out without posting MobEffectEvent.Expired here, which Forge's LivingEntity
        // does.
        for (MobEffectInstance e : List.copyOf(effects.values())) if (!e.tick()) effects.remove(e.m_19544_());
        if (usingItem) useItemTicks++;
        oAttackAnim = attackAnim;
        int duration = getCurrentSwingDuration();
        if (swinging && ++swingTime >= duration) {
            swingTime = 0;
            swinging = false;
        } else if (!swinging) {
            swingTime = 0;
        }
        attackAnim = (float) swingTime / duration;
        if (health > m_21233_()) m_21153_(m_21233_());
        if (m_21224_() && ++deathTime >= 20 && !(this instanceof Player)) m_146870_();
    }

    // --- hurt pipeline (Forge order)
    public boolean isInvulnerableTo(DamageSource source) {
        // Lacks the creative-player, fire-immunity and fall-immunity checks of Minecraft's
        // Entity.isInvulnerableTo.
        return m_213877_() || isInvulnerable() && !source.m_269533_(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        // No LivingAttackEvent is posted here, and there is no shield, freezing or totem handling
        // as in Minecraft's hurt.
        if (isInvulnerableTo(source) || level.m_5776_() || m_21224_()) return false;
        boolean fresh = true;
        if (f_19802_ > 10 && !source.m_269533_(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            f_20916_ = 10;
        }
        if (source.m_7639_() instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTime = 100;
        }
        if (fresh) f_19864_ = true;
        if (m_21224_()) m_6667_(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        amount = MinecraftForge.EVENT_BUS.post(hurt) ? 0.0F : hurt.getAmount();
        if (amount <= 0.0F) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float toHealth = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - toHealth));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, toHealth);
        toHealth = MinecraftForge.EVENT_BUS.post(damage) ? 0.0F : damage.getAmount();
        if (toHealth != 0.0F) {
            m_21153_(m_21223_() - toHealth);
            m_7911_(m_6103_() - toHealth);
        }
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268490_)) return amount;
        // Armor items lose no durability here; Minecraft calls hurtArmor before this formula.
        return CombatRules.m_19272_(amount, m_21230_(), (float) m_21133_(Attributes.f_22285_));
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268437_)) return amount;
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(DamageTypeTags.f_268630_)) {
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        }
        if (amount <= 0.0F) return 0.0F;
        if (source.m_269533_(DamageTypeTags.f_268413_)) return amount;
        int protection = EnchantmentHelper.m_44856_(m_6168_(), source);
        return protection > 0 ? CombatRules.m_19269_(amount, protection) : amount;
    }

    // --- death and drops
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || dead) return;
        dead = true;
        if (level instanceof ServerLevel) dropAllDeathLoot(source);
    }

    public ResourceLocation m_5743_() {
        ResourceLocation id = EntityType.idOf(m_6095_());
        return new ResourceLocation(id.m_135827_(), "entities/" + id.m_135815_());
    }

    public int getExperienceReward() { return 0; }

    protected void dropEquipment(List<ItemEntity> drops) {}

    protected ItemEntity dropAt(ItemStack stack) { return new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack); }

    protected void dropAllDeathLoot(DamageSource source) {
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : standin.HostLoot.dropDeathLoot(this, source)) drops.add(dropAt(stack));
        dropEquipment(drops);
        for (ItemStack stack : standin.Curios.dropOnDeath(this, source, recentlyHit)) drops.add(dropAt(stack));
        // The looting level is always 0 here and the doMobLoot rule is not checked; Forge passes
        // the killer's looting level.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, recentlyHit))) drops.forEach(level::m_7967_);
        // Experience follows the drops event here; Minecraft awards it before, and also for
        // entities that always drop experience.
        if (recentlyHit) {
            LivingExperienceDropEvent xp = new LivingExperienceDropEvent(this, lastHurtByPlayer, getExperienceReward());
            if (!MinecraftForge.EVENT_BUS.post(xp)) level.awardExperience(m_20182_(), xp.getDroppedExperience());
        }
    }

    /** Brings a dead entity back (respawn): full health, no effects, no absorption. */
    public void revive() {
        dead = false;
        deathTime = 0;
        effects.clear();
        absorption = 0.0F;
        health = m_21233_();
    }
}
