// Stand-in for Minecraft's ParticleOptions: what a particle spawn sends.
package net.minecraft.core.particles;

/**
 * Empty here; Minecraft's declares type and serialisation methods.
 */
public interface ParticleOptions {}
