// Stand-in for JEI's IRecipeCategoriesLookup: the recipe categories JEI shows.
package mezz.jei.api.recipe;

import java.util.stream.Stream;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeCategoriesLookup {
    Stream<IRecipeCategory<?>> get();
}
