// Stand-in for Curios' ICurioItem: the hooks an item gets while worn in a curio slot.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

/**
 * Default hooks allow any equip, do nothing on equip or unequip, return tooltip lists unchanged
 * and give the default drop rule.
 */
public interface ICurioItem {
    default boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    default void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
    }

    default void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
    }

    default List<Component> getSlotsTooltip(List<Component> tooltips, ItemStack stack) {
        return tooltips;
    }

    default List<Component> getAttributesTooltip(List<Component> tooltips, ItemStack stack) {
        return tooltips;
    }

    default ICurio.DropRule getDropRule(SlotContext slotContext, DamageSource source, int lootingLevel, boolean recentlyHit, ItemStack stack) {
        return ICurio.DropRule.DEFAULT;
    }
}
