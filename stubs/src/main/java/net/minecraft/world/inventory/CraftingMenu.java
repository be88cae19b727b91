// Stand-in for Minecraft's CraftingMenu: a player's 3x3 crafting grid that assembles the matching recipe.
package net.minecraft.world.inventory;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class CraftingMenu extends AbstractContainerMenu {
    public final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    public final ResultContainer resultSlots = new ResultContainer();
    private final Player player;

    public CraftingMenu(int containerId, Player player) {
        super(containerId);
        this.player = player;
    }

    @Override public void slotsChanged(Container container) {
        slotChangedCraftingGrid(this, player.m_9236_(), player, craftSlots, resultSlots);
    }

    protected static void slotChangedCraftingGrid(AbstractContainerMenu menu, Level level, Player player,
                                                  CraftingContainer craftSlots, ResultContainer resultSlots) {
        if (level.m_5776_()) return;
        ItemStack result = ItemStack.f_41583_;
        CraftingRecipe recipe = standin.GameData.recipes()
                .getRecipeFor(RecipeType.CRAFTING, craftSlots, level).orElse(null);
        // Any matching recipe is assembled, where Minecraft also checks that the player may use it
        // and sends the result slot to the client.
        if (recipe != null) result = recipe.assemble(craftSlots, RegistryAccess.f_243945_);
        resultSlots.m_6836_(0, result);
    }

    /** Host side of taking the result: uses one of each grid stack and returns what was crafted. */
    public ItemStack takeResult() {
        ItemStack result = resultSlots.m_8020_(0);
        if (result.m_41619_()) return ItemStack.f_41583_;
        for (int i = 0; i < craftSlots.m_6643_(); i++) {
            ItemStack stack = craftSlots.m_8020_(i);
            // Container remainders such as empty buckets are not given back, unlike Minecraft's
            // result slot.
            if (!stack.m_41619_()) stack.m_41774_(1);
        }
        slotsChanged(craftSlots);
        return result;
    }
}
