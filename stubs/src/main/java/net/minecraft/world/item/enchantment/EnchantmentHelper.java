// Stand-in for Minecraft's EnchantmentHelper: protection from armor, read from each stack's "Enchantments" tag (id -> level).
package net.minecraft.world.item.enchantment;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    /** Sums the Protection levels of the stacks (each level gives 1 point against any damage). */
    public static int m_44856_(Iterable<ItemStack> stacks, DamageSource source) {
        // Only minecraft:protection counts and the source is ignored, unlike Minecraft, where
        // other protection enchantments add for their damage kinds.
        int total = 0;
        for (ItemStack stack : stacks) {
            if (stack.m_41782_()) total += stack.m_41783_().m_128469_("Enchantments").m_128451_("minecraft:protection");
        }
        return total;
    }
}
