/*
 * Keeps two multiplying attribute modifiers in step with the player's death form. apply reads the
 * LifeDeath and PlayerFlags state and picks the configured percents or 0, and set swaps each
 * modifier out by its fixed UUID.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.config.ReliquaryConfig;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Recomputes the attribute modifiers that follow the player's covenant state. */
public final class AttributeManager {
    /**
     * Fixed ids let each call find and remove the exact modifier an earlier call added.
     */
    private static final UUID MOVE_UUID = UUID.fromString("3b6f0d52-7c1e-4a8d-9f21-5e4c8a7b2d10");
    private static final UUID ATTACK_UUID = UUID.fromString("9c2e4f61-1d3b-4e7a-8b5c-0f6a2d9e3c47");

    private AttributeManager() {
    }

    /**
     * Death form adds the configured movement and attack speed percents; outside it both
     * modifiers are removed. Safe to call repeatedly, the old modifier is always replaced.
     */
    public static void apply(ServerPlayer player) {
        // Both conditions are needed. Stored death form state without the LifeDeath item worn
        // still yields 0, which strips the bonuses.
        boolean deathForm = LifeDeath.wears(player) && PlayerFlags.isDeathForm(player);
        set(player, Attributes.f_22279_, MOVE_UUID, "taldanex_reliquary_death_form_speed",
                deathForm ? ReliquaryConfig.lifeDeathMoveSpeedPercent() : 0);
        set(player, Attributes.f_22283_, ATTACK_UUID, "taldanex_reliquary_death_form_attack_speed",
                deathForm ? ReliquaryConfig.lifeDeathAttackSpeedPercent() : 0);
    }

    private static void set(ServerPlayer player, Attribute attribute, UUID id, String name,
            int percent) {
        AttributeInstance instance = player.m_21051_(attribute);
        // Removing first means repeated calls never stack modifiers, and a percent of 0 leaves
        // none at all.
        instance.m_22120_(id);
        // 30 percent multiplies the total by 1.3.
        if (percent != 0) {
            // A negative percent slows instead: -20 becomes -0.2, so the total is multiplied by
            // 0.8.
            instance.m_22118_(new AttributeModifier(id, name, percent / 100.0,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }
}
