// Stand-in for JEI's IRecipeManager: the categories and the hiding of recipes.
package mezz.jei.api.recipe;

import java.util.Collection;

public interface IRecipeManager {
    IRecipeCategoriesLookup createRecipeCategoryLookup();

    <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes);

    <T> void unhideRecipes(RecipeType<T> recipeType, Collection<T> recipes);
}
