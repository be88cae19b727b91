// Stand-in for JEI's IRecipeCategory: a category of recipes, known by its type.
package mezz.jei.api.recipe.category;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipeCategory<T> {
    RecipeType<T> getRecipeType();
}
