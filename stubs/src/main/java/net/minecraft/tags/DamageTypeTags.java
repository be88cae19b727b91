// Stand-in for Minecraft's DamageTypeTags: the vanilla damage type tags the hurt pipeline checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> f_268490_ = tag("bypasses_armor");
    public static final TagKey<DamageType> f_268437_ = tag("bypasses_effects");
    public static final TagKey<DamageType> f_268630_ = tag("bypasses_resistance");
    public static final TagKey<DamageType> f_268413_ = tag("bypasses_enchantments");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = tag("bypasses_invulnerability");
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = tag("bypasses_cooldown");

    private DamageTypeTags() {}

    private static TagKey<DamageType> tag(String id) { return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(id)); }
}
