// Stand-in for Minecraft's MobEffects: the vanilla effects the host uses, registered in the effect registry.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    /**
     * These effects have no attribute modifiers, while Minecraft's haste and mining fatigue also
     * change attack speed.
     */
    public static final MobEffect DIG_SPEED = register("haste", MobEffectCategory.BENEFICIAL, 14270531);
    public static final MobEffect DIG_SLOWDOWN = register("mining_fatigue", MobEffectCategory.HARMFUL, 4866583);
    public static final MobEffect f_19606_ = register("resistance", MobEffectCategory.BENEFICIAL, 10044730);

    private MobEffects() {}

    private static MobEffect register(String id, MobEffectCategory category, int color) {
        return Registry.register(BuiltInRegistries.f_256974_, new ResourceLocation(id), new MobEffect(category, color));
    }
}
