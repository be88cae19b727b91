/*
 * Gets the entity's curios inventory through CuriosApi and walks each slot group's stacks in
 * order, returning at the first stack of the item. It is the curio half of HeldItems.holds.
 */
package com.taldanex.reliquary.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public final class CurioHelper {
    private CurioHelper() {
    }

    /**
     * Whether any curio slot of the entity holds the item. An entity without a curios inventory
     * wears nothing.
     */
    public static boolean wears(LivingEntity entity, Item item) {
        // orElse(null) turns a missing curios capability into null, which the check below turns
        // into false.
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(entity).orElse(null);
        if (handler == null) {
            return false;
        }
        for (ICurioStacksHandler stacks : handler.getCurios().values()) {
            for (int slot = 0; slot < stacks.getSlots(); slot++) {
                if (stacks.getStacks().getStackInSlot(slot).m_150930_(item)) {
                    return true;
                }
            }
        }
        return false;
    }
}
