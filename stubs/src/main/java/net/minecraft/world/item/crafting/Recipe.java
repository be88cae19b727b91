// Stand-in for Minecraft's Recipe: a recipe matched against and assembled from a container.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    boolean matches(C container, Level level);

    ItemStack assemble(C container, RegistryAccess access);

    ItemStack m_8043_(RegistryAccess access);

    NonNullList<Ingredient> m_7527_();

    String m_6076_();

    ResourceLocation m_6423_();

    RecipeSerializer<?> m_7707_();

    RecipeType<?> getType();
}
