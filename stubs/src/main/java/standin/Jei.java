// Host glue standing in for JEI itself: runs plugins, keeps their info pages and the hidden recipes.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.IRecipeCategoriesLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Stands in for the JEI runtime: start collects a plugin's info pages and gives it a runtime that
 * records hidden recipes, and stop and resume replay leaving and rejoining a world.
 */
public final class Jei {
    public record InfoPage(List<ItemStack> stacks, List<Component> lines) {}

    public record Hidden(RecipeType<?> type, Object recipe) {}

    /** The plugins JEI runs, the info pages they registered, and the recipes hidden now. */
    public static final List<IModPlugin> PLUGINS = new ArrayList<>();
    public static final List<InfoPage> INFO_PAGES = new ArrayList<>();
    public static final Set<Hidden> HIDDEN = new HashSet<>();
    /** The categories the runtime shows (JEI's built-in crafting category). */
    public static final List<RecipeType<?>> CATEGORIES = new ArrayList<>(List.of(RecipeTypes.CRAFTING));

    private static final IRecipeManager MANAGER = new IRecipeManager() {
        @Override
        public IRecipeCategoriesLookup createRecipeCategoryLookup() {
            // Only the types in CATEGORIES are listed, each as a bare category holding just its
            // type.
            return () -> CATEGORIES.stream().map(type -> category(type));
        }

        @Override
        public <T> void hideRecipes(RecipeType<T> type, Collection<T> recipes) {
            recipes.forEach(recipe -> HIDDEN.add(new Hidden(type, recipe)));
        }

        @Override
        public <T> void unhideRecipes(RecipeType<T> type, Collection<T> recipes) {
            recipes.forEach(recipe -> HIDDEN.remove(new Hidden(type, recipe)));
        }
    };

    private static final IJeiRuntime RUNTIME = () -> MANAGER;

    private Jei() {}

    private static <T> IRecipeCategory<T> category(RecipeType<T> type) {
        return () -> type;
    }

    /** Registers the plugin's recipes (info pages), then hands it the runtime. */
    public static void start(IModPlugin plugin) {
        PLUGINS.add(plugin);
        IRecipeRegistration registration = (stacks, lines) -> INFO_PAGES.add(new InfoPage(List.copyOf(stacks), List.of(lines)));
        plugin.registerRecipes(registration);
        plugin.onRuntimeAvailable(RUNTIME);
    }

    /** Takes the runtime away from every plugin, as leaving a world does. */
    public static void stop() {
        PLUGINS.forEach(IModPlugin::onRuntimeUnavailable);
        HIDDEN.clear();
    }

    /** Hands the runtime back to every plugin, as joining a world again does. */
    public static void resume() {
        PLUGINS.forEach(plugin -> plugin.onRuntimeAvailable(RUNTIME));
    }

    public static boolean isHidden(RecipeType<?> type, Object recipe) {
        return HIDDEN.contains(new Hidden(type, recipe));
    }
}
