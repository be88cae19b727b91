// Stand-in for JEI's IRecipeRegistration: plugins add item info pages.
package mezz.jei.api.registration;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IRecipeRegistration {
    void addItemStackInfo(List<ItemStack> stacks, Component... descriptionComponents);

    default void addItemStackInfo(ItemStack stack, Component... descriptionComponents) {
        addItemStackInfo(List.of(stack), descriptionComponents);
    }
}
