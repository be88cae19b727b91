/*
 * Decides whether an attacker's hellfire gets the Abaddon link. The attacker must be a Player, and
 * HeldItems.holds must find Abaddon anywhere on them.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.util.HeldItems;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class Synergies {
    private Synergies() {
    }

    /**
     * Hellfire from a player who also has Abaddon is linked with it, so at full stacks it halves
     * the target's resistance.
     */
    public static boolean hellfireSuppressesResistance(LivingEntity attacker) {
        // Non-player attackers never qualify, even when they carry Abaddon.
        return attacker instanceof Player player
                && HeldItems.holds(player, TaldanexReliquary.ABADDON.get());
    }
}
