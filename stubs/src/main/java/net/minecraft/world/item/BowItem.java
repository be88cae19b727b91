// Stand-in for Minecraft's BowItem: the bow item kind.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
