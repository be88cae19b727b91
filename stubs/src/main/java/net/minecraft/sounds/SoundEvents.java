// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent f_12404_ = new SoundEvent("f_12404_");
    public static final SoundEvent f_144243_ = new SoundEvent("f_144243_");

    private SoundEvents() {}
}
