/*
 * Builds, once at class load, an ordered unmodifiable map from each gated recipe id to its result
 * item, and derives id and item sets from it for the lookups below. Entries come from three
 * sources in order: the spirit altar gate's items, the evil unlock recipe ids resolved through the
 * item registry, and the redemption recipe. A later put with an id already present replaces the
 * earlier item. All queries answer false for null input, and the item query also answers false for
 * an empty stack.
 */
package com.taldanex.reliquary.integration.recipe;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.effect.EvilUnlock;
import com.taldanex.reliquary.effect.RedemptionRecipeGate;
import com.taldanex.reliquary.effect.SpiritAltarRecipeGate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

/**
 * 门禁配方与结果物品的唯一注册表。
 */
public final class GatedRecipeRegistry {

    public static final ResourceLocation OUTPUT_TAG_ID =
            TaldanexReliquary.id("gated_recipe_outputs");

    private static final Map<ResourceLocation, Item> RECIPES = buildRecipes();
    /**
     * Both sets keep the map's insertion order. Two recipes sharing a result collapse to one item,
     * so RESULT_ITEMS can hold fewer entries than RECIPE_IDS.
     */
    private static final Set<ResourceLocation> RECIPE_IDS =
            Collections.unmodifiableSet(new LinkedHashSet<>(RECIPES.keySet()));
    private static final Set<Item> RESULT_ITEMS =
            Collections.unmodifiableSet(new LinkedHashSet<>(RECIPES.values()));

    private GatedRecipeRegistry() {}

    private static Map<ResourceLocation, Item> buildRecipes() {
        Map<ResourceLocation, Item> recipes = new LinkedHashMap<>();
        recipes.putAll(SpiritAltarRecipeGate.gatedRecipeItems());
        for (ResourceLocation id : EvilUnlock.gatedRecipes().keySet()) {
            // Each evil unlock recipe id is also looked up as an item id, so its result must be
            // registered under the same name.
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            // A missing item fails class initialization with this exception rather than leaving a
            // null value in the map.
            if (item == null) {
                throw new IllegalStateException("门禁配方产物未注册：" + id);
            }
            recipes.put(id, item);
        }
        recipes.put(RedemptionRecipeGate.recipeId(), TaldanexReliquary.REDEMPTION.get());
        return Collections.unmodifiableMap(recipes);
    }

    /**
     * @return 所有受门禁配方 id
     */
    public static Set<ResourceLocation> recipeIds() {
        return RECIPE_IDS;
    }

    /**
     * @return 所有受门禁配方产物
     */
    public static Set<Item> resultItems() {
        return RESULT_ITEMS;
    }

    /**
     * 判断配方 id 是否受门禁保护。
     *
     * @param id 配方 id
     * @return 受保护配方返回 {@code true}
     */
    public static boolean isGatedRecipe(ResourceLocation id) {
        return id != null && RECIPES.containsKey(id);
    }

    /**
     * 判断配方对象是否受门禁保护。
     *
     * @param recipe 配方对象
     * @return 受保护配方返回 {@code true}
     */
    public static boolean isGatedRecipe(Recipe<?> recipe) {
        // Matches on the id returned by m_6423_, so any recipe object carrying a gated id counts,
        // whatever its type.
        return recipe != null && isGatedRecipe(recipe.m_6423_());
    }

    /**
     * 判断物品是否属于门禁配方产物。
     *
     * @param stack 待判断堆栈
     * @return 门禁产物返回 {@code true}
     */
    public static boolean isGatedResult(ItemStack stack) {
        // Matching is by item only. For example, a stack of REDEMPTION counts as a gated result
        // whatever its count or data.
        return stack != null && !stack.m_41619_() && RESULT_ITEMS.contains(stack.m_41720_());
    }
}
