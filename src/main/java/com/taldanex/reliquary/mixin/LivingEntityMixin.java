/*
 * Hooks two LivingEntity methods. Damage returned after magic absorption is passed to
 * BloodDebtAltar for server players. The swing duration is replaced for entities whose m_21205_
 * stack is a SpearItem. Other entities and items keep the values that the original methods
 * compute.
 */
package com.taldanex.reliquary.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.taldanex.reliquary.client.SpearAnimation;
import com.taldanex.reliquary.effect.BloodDebtAltar;
import com.taldanex.reliquary.item.SpearItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
    @ModifyReturnValue(method = "getDamageAfterMagicAbsorb", at = @At("RETURN"), require = 1)
    private float taldanexReliquary$applyBloodDebt(float amount, DamageSource source) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Only ServerPlayer instances go through BloodDebtAltar, so client-side entities and
        // non-player mobs get the unmodified amount.
        if (self instanceof ServerPlayer player) {
            return BloodDebtAltar.onPostMitigationHurt(player, source, amount);
        }
        return amount;
    }

    @Inject(method = "getCurrentSwingDuration", at = @At("HEAD"), cancellable = true)
    private void taldanexReliquary$spearSwingDuration(CallbackInfoReturnable<Integer> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self.m_21205_().m_41720_() instanceof SpearItem)) {
            return;
        }

        // The swing length comes from the entity's f_22283_ attribute value, so a change to that
        // attribute changes the spear's swing. Setting the return value skips the original
        // calculation.
        float attackSpeed = (float) self.m_21133_(Attributes.f_22283_);
        cir.setReturnValue(SpearAnimation.swingDuration(attackSpeed));
    }
}
