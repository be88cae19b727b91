// Stand-in for Minecraft's ParticleTypes: the vanilla particles the mod spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * Unregistered here; Minecraft registers each type in its particle registry.
     */
    public static final SimpleParticleType f_123745_ = new SimpleParticleType("f_123745_");
    public static final SimpleParticleType f_123746_ = new SimpleParticleType("f_123746_");
    public static final SimpleParticleType f_123747_ = new SimpleParticleType("f_123747_");
    public static final SimpleParticleType f_123755_ = new SimpleParticleType("f_123755_");
    public static final SimpleParticleType f_123767_ = new SimpleParticleType("f_123767_");
    public static final SimpleParticleType f_123792_ = new SimpleParticleType("f_123792_");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("f_123810_");

    private ParticleTypes() {}
}
