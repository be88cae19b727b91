// Stand-in for Minecraft's EntityType: an entity kind with its size and base health, registered by id.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player", 0.6F, 1.8F, 20);
    public static final EntityType<Entity> ZOMBIE = register("zombie", 0.6F, 1.95F, 20);
    public static final EntityType<Entity> PIG = register("pig", 0.9F, 0.9F, 10);
    public static final EntityType<Entity> ENDER_DRAGON = register("ender_dragon", 16F, 8F, 200);
    public static final EntityType<Entity> WITHER = register("wither", 0.9F, 3.5F, 300);
    public static final EntityType<Entity> WARDEN = register("warden", 0.9F, 2.9F, 500);
    public static final EntityType<Entity> ITEM = register("item", 0.25F, 0.25F, 0);
    public static final EntityType<Entity> ARROW = register("arrow", 0.5F, 0.5F, 0);
    public static final EntityType<Entity> CHEST_MINECART = register("chest_minecart", 0.98F, 0.7F, 0);

    /**
     * Base health sits on the type here; Minecraft keeps it in the default attribute map.
     */
    private final float width, height, maxHealth;

    public EntityType(float width, float height, float maxHealth) {
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> EntityType<T> register(String id, float width, float height, float maxHealth) {
        return (EntityType<T>) Registry.register(BuiltInRegistries.f_256780_, new ResourceLocation(id), new EntityType<>(width, height, maxHealth));
    }

    public static ResourceLocation idOf(EntityType<?> type) {
        ResourceLocation id = BuiltInRegistries.f_256780_.getKey(type);
        // An unregistered type gets the id unregistered here; Minecraft's entity type registry
        // defaults to pig.
        return id != null ? id : new ResourceLocation("unregistered");
    }

    public float width() { return width; }
    public float height() { return height; }
    public float maxHealth() { return maxHealth; }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return standin.GameData.isInTag(tag, idOf(this)); }

    @Override public String toString() { return idOf(this).toString(); }
}
