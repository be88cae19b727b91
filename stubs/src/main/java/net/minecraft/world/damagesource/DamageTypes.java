// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types the host and mod use.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    /** The vanilla types with their data, for the host to put into the damage type registry. */
    public static final Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();
    public static final ResourceKey<DamageType> GENERIC = key("generic", "generic");
    public static final ResourceKey<DamageType> f_286979_ = key("generic_kill", "genericKill");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack", "player");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack", "mob");
    public static final ResourceKey<DamageType> ARROW = key("arrow", "arrow");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion", "explosion");

    private DamageTypes() {}

    private static ResourceKey<DamageType> key(String id, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id));
        // Gives every type exhaustion 0.1; Minecraft's bootstrap uses 0 for generic and
        // generic_kill.
        VANILLA.put(key, new DamageType(msgId, 0.1F));
        return key;
    }
}
