// Stand-in for Minecraft's Attributes: the vanilla attributes living entities carry.
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

/**
 * Only seven attributes are defined here, while Minecraft also has follow range, knockback
 * resistance, attack knockback and others.
 */
public final class Attributes {
    public static final Attribute f_22276_ = new Attribute("generic.max_health", 20, 1, 1024);
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.7, 0, 1024);
    public static final Attribute f_22281_ = new Attribute("generic.attack_damage", 2, 0, 2048);
    public static final Attribute f_22283_ = new Attribute("generic.attack_speed", 4, 0, 1024);
    public static final Attribute f_22284_ = new Attribute("generic.armor", 0, 0, 30);
    public static final Attribute f_22285_ = new Attribute("generic.armor_toughness", 0, 0, 20);
    public static final Attribute f_22286_ = new Attribute("generic.luck", 0, -1024, 1024);
    public static final List<Attribute> ALL = List.of(f_22276_, f_22279_, f_22281_, f_22283_, f_22284_, f_22285_, f_22286_);

    private Attributes() {}
}
