/*
 * Decides which entities a player's area effects may hit.
 */
package com.taldanex.reliquary.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class Godhead {
    private Godhead() {
    }

    /**
     * Area effects of a player (the Godhead aura, casts and cones) hit living entities other than
     * players, never the player themself.
     */
    public static boolean isAuraTarget(Player player, LivingEntity entity) {
        // Every Player is excluded, not only the caster, and the entity must also pass m_6084_.
        return entity != player && entity.m_6084_() && !(entity instanceof Player);
    }
}
