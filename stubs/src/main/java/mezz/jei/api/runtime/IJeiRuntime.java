// Stand-in for JEI's IJeiRuntime: JEI while it is running.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();
}
