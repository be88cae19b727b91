// Stand-in for Minecraft's DamageType: the data of one damage type (message id, exhaustion).
package net.minecraft.world.damagesource;

/**
 * Minecraft's record also carries scaling, effects and death message type.
 */
public record DamageType(String msgId, float exhaustion) {}
