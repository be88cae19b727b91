// Stand-in for Minecraft's RecipeManager: the loaded recipes by id, and the lookup for a container.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    public void add(Recipe<?> recipe) { recipes.put(recipe.m_6423_(), recipe); }

    public void clear() { recipes.clear(); }

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(recipes.get(id)); }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> getAllRecipesFor(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> recipe : recipes.values()) if (recipe.getType() == type) out.add((T) recipe);
        return out;
    }

    public <C extends Container, T extends Recipe<C>> Optional<T> getRecipeFor(RecipeType<T> type, C container, Level level) {
        return this.<C, T>getAllRecipesFor(type).stream().filter(recipe -> recipe.matches(container, level)).findFirst();
    }
}
