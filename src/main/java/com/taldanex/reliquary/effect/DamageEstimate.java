/*
 * Estimates how much of a damage amount would get through an entity's defenses. The steps run in
 * order: the armor attributes, a status effect that scales damage by its amplifier, then
 * protection from enchantments. healthPart then subtracts absorption to give the part that would
 * reach health. Each step is skipped when the damage source has the matching damage-type tag.
 */
package com.taldanex.reliquary.effect;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class DamageEstimate {
  private DamageEstimate() {
  }

  /**
   * Absorption counts as 0 if it is negative, and the result never goes below 0. For example, 8
   * after reductions with 3 absorption leaves 5 for health.
   */
  public static float healthPart(LivingEntity entity, DamageSource source, float rawAmount, float absorptionBefore) {
    float amount = beforeAbsorption(entity, source, rawAmount);
    return Math.max(amount - Math.max(0.0F, absorptionBefore), 0.0F);
  }

  public static float beforeAbsorption(LivingEntity entity, DamageSource source, float rawAmount) {
    // A null entity, a null source or a raw amount that is not positive estimates to 0.
    if (entity == null || source == null || rawAmount <= 0.0F) {
      return 0.0F;
    }

    float amount = rawAmount;
    if (!source.m_269533_(DamageTypeTags.f_268490_)) {
      amount = CombatRules.m_19272_(
          amount,
          (float) entity.m_21133_(Attributes.f_22284_),
          (float) entity.m_21133_(Attributes.f_22285_));
    }

    // This one tag skips both the effect step and the enchantment step.
    if (!source.m_269533_(DamageTypeTags.f_268437_)) {
      if (!source.m_269533_(DamageTypeTags.f_268630_)) {
        MobEffectInstance resistance = entity.m_21124_(MobEffects.f_19606_);
        if (resistance != null) {
          // Amplifier 0 removes 5 of 25 parts, leaving 80%. Amplifier 4 removes all 25, and any
          // higher amplifier would go negative, which the clamp holds at 0.
          int reduction = (resistance.m_19564_() + 1) * 5;
          int remaining = 25 - reduction;
          amount = Math.max(amount * remaining / 25.0F, 0.0F);
        }
      }
      // Enchantment protection is only looked up while some damage is left and the protection
      // total is positive.
      if (amount > 0.0F && !source.m_269533_(DamageTypeTags.f_268413_)) {
        int protection = EnchantmentHelper.m_44856_(entity.m_6168_(), source);
        if (protection > 0) {
          amount = CombatRules.m_19269_(amount, protection);
        }
      }
    }
    return Math.max(0.0F, amount);
  }
}
