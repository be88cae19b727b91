/*
 * Exercises the JEI plugin's info pages and RecipeVisibility, which hides gated recipes through
 * JEI while a runtime exists. Jei keeps registered pages in INFO_PAGES, hidden recipes in HIDDEN,
 * and the known categories in CATEGORIES, while stop() and resume() end and restart the runtime.
 * RecipeVisibility.request takes a map from recipe id to visible and returns whether it was
 * applied. All of this is static, so each test's changes are undone afterwards.
 */
package com.taldanex.reliquary.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.GameData;
import standin.Jei;

/** JEI info pages, and gated recipes hidden through RecipeVisibility while JEI runs. */
class JeiTest extends ReliquaryTestHost {
    /**
     * Two gated recipe ids the tests show and hide.
     */
    private static final ResourceLocation MARK = TaldanexReliquary.id("the_mark");
    private static final ResourceLocation HEART = TaldanexReliquary.id("sacred_heart");

    /**
     * Categories and the local player are restored before the final empty request, because a
     * request fails with no categories or no player and would then leave recipes hidden for the
     * next test.
     */
    @AfterEach
    void restoreJei() {
        Jei.CATEGORIES.clear();
        Jei.CATEGORIES.add(RecipeTypes.CRAFTING);
        Minecraft.m_91087_().setPlayer(new LocalPlayer(null, UUID.randomUUID(), "Tester"));
        Jei.resume();
        RecipeVisibility.request(Map.of());
    }

    /**
     * Builds the HIDDEN entry expected for a recipe under a category; orElseThrow fails the test
     * outright if the id has no recipe.
     */
    private static Jei.Hidden hidden(RecipeType<?> type, ResourceLocation id) {
        return new Jei.Hidden(type, GameData.recipes().m_44043_(id).orElseThrow());
    }

    /**
     * Returns the plain-text lines of the first page that shows the item, throwing if no page
     * does.
     */
    private static List<String> lines(List<Jei.InfoPage> pages, Item item) {
        return pages.stream().filter(p -> p.stacks().stream().anyMatch(s -> s.m_41720_() == item)).findFirst()
                .orElseThrow().lines().stream().map(c -> c.getString()).toList();
    }

    @SuppressWarnings("unchecked")
    private static void config(String key, Object value) {
        ((ForgeConfigSpec.ConfigValue<Object>) ReliquaryConfig.SPEC.values().get(key)).set(value);
    }

    @Test
    void pluginRegistersPagesAndHidesGatedRecipesWhileTheRuntimeLasts() {
        assertEquals(14, Jei.INFO_PAGES.size());
        assertTrue(Jei.INFO_PAGES.stream().noneMatch(p -> p.stacks().isEmpty()));
        // With default config the second line states a 5% chance and a pity after 10 misses.
        assertEquals("Each new chest has a 5% chance to hold a covenant of your path you lack; after 10 misses"
                + " the next is certain.", lines(Jei.INFO_PAGES, TaldanexReliquary.DIVINE_INTERVENTION.get()).get(1));
        assertEquals(List.of("Thrown with a 2 s cooldown.", "Deals 4 damage to what it hits."),
                lines(Jei.INFO_PAGES, TaldanexReliquary.GOLDEN_RAZOR.get()).subList(0, 2));

        // Only entries mapped to false are hidden, so MARK is hidden and HEART stays visible.
        assertTrue(RecipeVisibility.request(Map.of(MARK, false, HEART, true)));
        assertEquals(Set.of(hidden(RecipeTypes.CRAFTING, MARK)), Jei.HIDDEN);
        // Each request replaces the whole hidden set: HEART is hidden, and MARK, absent from the
        // map, is shown again.
        assertTrue(RecipeVisibility.request(Map.of(HEART, false)));
        assertEquals(Set.of(hidden(RecipeTypes.CRAFTING, HEART)), Jei.HIDDEN);

        // Stopping the runtime empties HIDDEN and requests return false, yet after resume HEART is
        // hidden again without a new request.
        Jei.stop();
        assertTrue(Jei.HIDDEN.isEmpty());
        assertFalse(RecipeVisibility.request(Map.of(HEART, false)));
        Jei.resume();
        assertEquals(Set.of(hidden(RecipeTypes.CRAFTING, HEART)), Jei.HIDDEN);
    }

    @Test
    void requestIsAllOrNothingAndAlwaysCoversTheCraftingType() {
        // One unknown id fails the whole request, and so does an empty category list; in both
        // cases nothing is hidden.
        assertFalse(RecipeVisibility.request(Map.of(MARK, false, TaldanexReliquary.id("missing"), false)));
        Jei.CATEGORIES.clear();
        assertFalse(RecipeVisibility.request(Map.of(MARK, false)));
        assertTrue(Jei.HIDDEN.isEmpty());

        RecipeType<ShapelessRecipe> shapeless = new RecipeType<>(TaldanexReliquary.id("shapeless"), ShapelessRecipe.class);
        Jei.CATEGORIES.add(shapeless);
        Jei.CATEGORIES.add(new RecipeType<>(TaldanexReliquary.id("shaped"), ShapedRecipe.class));
        // MARK is hidden under the category whose recipe class matches it and under
        // RecipeTypes.CRAFTING even though that type was cleared from CATEGORIES; the shaped
        // category gets nothing.
        assertTrue(RecipeVisibility.request(Map.of(MARK, false)));
        assertEquals(Set.of(hidden(shapeless, MARK), hidden(RecipeTypes.CRAFTING, MARK)), Jei.HIDDEN);

        // Without a local player the request fails and the two existing entries stay hidden.
        Minecraft.m_91087_().setPlayer(null);
        assertFalse(RecipeVisibility.request(Map.of()));
        assertEquals(2, Jei.HIDDEN.size());
    }

    @Test
    void pagesFollowTheConfigInThePluginsNumberFormat() {
        // Pages are rebuilt through registerRecipes after each config change. A pity of 0 drops
        // the pity clause, 30 ticks reads as 1.5 s, and damage shows one decimal with halves
        // rounded up: 2.25 becomes 2.3, while 2.9999999 becomes 3 with no trailing zero.
        config("covenant_loot.pity_chests", 0);
        config("relics.razor_cooldown_ticks", 30);
        List<String> razorDamage = new ArrayList<>();
        for (double damage : new double[] {2.25, 2.9999999}) {
            config("relics.razor_damage", damage);
            List<Jei.InfoPage> pages = new ArrayList<>();
            new ReliquaryJeiPlugin().registerRecipes((stacks, text) -> pages.add(new Jei.InfoPage(stacks, List.of(text))));
            assertEquals("Each new chest has a 5% chance to hold a covenant of your path you lack.",
                    lines(pages, TaldanexReliquary.HEX_SEAL.get()).get(1));
            List<String> razor = lines(pages, TaldanexReliquary.GOLDEN_RAZOR.get());
            assertEquals("Thrown with a 1.5 s cooldown.", razor.get(0));
            razorDamage.add(razor.get(1));
        }
        assertEquals(List.of("Deals 2.3 damage to what it hits.",
                "Deals 3 damage to what it hits."), razorDamage);
    }
}
