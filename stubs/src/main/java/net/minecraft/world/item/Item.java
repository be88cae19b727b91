// Stand-in for Minecraft's Item: an item kind with its name and tooltip hooks.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class Item {
    /** The empty item every empty stack holds. */
    public static final Item AIR = new Item(new Properties());

    public Item(Properties properties) {}

    /**
     * Always 64, as Properties are ignored, where Minecraft takes the size from them, such as 16
     * or 1.
     */
    public int getMaxStackSize() { return 64; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public Component m_7626_(ItemStack stack) { return Component.m_237115_(getDescriptionId()); }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id != null ? id.m_135815_() : this == AIR ? "air" : super.toString();
    }

    public static class Properties {}
}
