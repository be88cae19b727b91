/*
 * Holds Curios rules the worn items share. The equip check first matches the slot id and the
 * cosmetic rule, then runs an optional wearer gate. Tooltips pass through unchanged, and the drop
 * rule keeps worn items on death.
 */
package com.taldanex.reliquary.item;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;

/** Shared Curios rules for the worn reliquary items. */
public final class CurioItemSupport {

    private CurioItemSupport() {
    }

    /**
     * True when the slot is slotId (and not a cosmetic slot unless allowCosmetic) and the wearer
     * passes the gate. A null gate lets anyone in; with a gate, an entity is required. A server
     * player who fails the gate is told why through reasonKey on the action bar.
     */
    public static boolean canEquipInto(SlotContext ctx, ItemStack stack, String slotId, boolean allowCosmetic,
            @Nullable Predicate<LivingEntity> gate, String reasonKey) {
        // A slot with a different id is always refused. A cosmetic slot with the right id is
        // refused unless allowCosmetic is set. Both checks run before any gate.
        if (!slotId.equals(ctx.identifier()) || (ctx.cosmetic() && !allowCosmetic)) {
            return false;
        }
        if (gate == null) {
            return true;
        }
        LivingEntity entity = ctx.entity();
        if (entity != null && gate.test(entity)) {
            return true;
        }
        // Reached when the entity is null or fails the gate. Only a ServerPlayer gets the
        // reasonKey message; other entities are refused silently.
        if (entity instanceof ServerPlayer player) {
            player.m_5661_(Component.m_237115_(reasonKey), true);
        }
        return false;
    }

    /** Curios' own slot and attribute lines are kept as they are. */
    public static List<Component> keepLines(List<Component> tooltips) {
        return tooltips;
    }

    /** Worn items stay with the wearer on death. */
    public static ICurio.DropRule keepOnDeath() {
        return ICurio.DropRule.ALWAYS_KEEP;
    }
}
