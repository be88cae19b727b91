// Stand-in for Minecraft's RecipeType: the kind of a recipe (crafting, ...).
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>() {
        @Override public String toString() { return "crafting"; }
    };
}
