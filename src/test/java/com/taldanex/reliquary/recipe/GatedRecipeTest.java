/*
 * Checks that the recipes with ids sacred_heart, the_mark and redemption assemble to an empty
 * stack when called directly. They still give their result in a player's CraftingMenu and inside a
 * scope from GatedRecipeContext.enterManualCrafting. A vanilla shaped recipe given the gated id
 * the_mark is blocked too, while a shapeless one with id not_gated assembles. Scopes nest, a
 * repeated close has no further effect, and the manual state is gone after the grid throws. The
 * last test round-trips a manual-only shapeless recipe through JSON and a FriendlyByteBuf, field
 * by field.
 */
package com.taldanex.reliquary.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.integration.recipe.GatedRecipeContext;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;

import org.junit.jupiter.api.Test;

import standin.GameData;

/** Gated recipes craft only in a player's grid; the manual-only serializer. */
class GatedRecipeTest extends ReliquaryTestHost {
    /**
     * A JSON object body without its opening brace, so callers put "{" or leading fields in front
     * of it; it has one ingredient (six) and a result of the_mark with no count.
     */
    private static final String ONE = "\"ingredients\":[{\"item\":\"taldanex-reliquary:six\"}],"
            + "\"result\":{\"item\":\"taldanex-reliquary:the_mark\"}}";

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Looks the id up in the recipe manager GameData provides; a missing id throws from
     * orElseThrow, and a recipe that is not a CraftingRecipe fails the cast.
     */
    private static CraftingRecipe loaded(String path) {
        return (CraftingRecipe) GameData.recipes().m_44043_(TaldanexReliquary.id(path)).orElseThrow();
    }

    @Test
    void gatedRecipeCraftsInThePlayersGridOnly() {
        CraftingMenu menu = new CraftingMenu(1, player);
        // Four heart shards go into slots 0 to 3, after which the result slot must hold the sacred
        // heart.
        for (int i = 0; i < 4; i++) {
            menu.craftSlots.m_6836_(i, stack(TaldanexReliquary.HEART_SHARD));
        }
        assertSame(TaldanexReliquary.SACRED_HEART.get(), menu.resultSlots.m_8020_(0).m_41720_());

        CraftingRecipe recipe = loaded("sacred_heart");
        assertInstanceOf(ManualOnlyShapelessRecipe.class, recipe);
        // Same grid, but the recipe is called outside the menu: it still matches, yet assembles
        // nothing.
        assertTrue(recipe.matches(menu.craftSlots, level));
        assertTrue(recipe.assemble(menu.craftSlots, RegistryAccess.f_243945_).m_41619_());
    }

    @Test
    void everyGateSourceBlocksShapedAndShapelessButOtherIdsAssemble() {
        CraftingMenu grid = new CraftingMenu(1, player);
        // The grid is empty, and assemble does not check ingredients (the not_gated case below
        // shows this), so an empty result here comes from the gate; the path names the failing
        // recipe.
        for (String path : List.of("sacred_heart", "the_mark", "redemption")) {
            assertTrue(loaded(path).assemble(grid.craftSlots, RegistryAccess.f_243945_).m_41619_(), path);
        }
        // Built with the vanilla shaped serializer under the gated id the_mark rather than loaded
        // from data.
        ShapedRecipe shaped = new ShapedRecipe.Serializer().m_6729_(TaldanexReliquary.id("the_mark"),
                json("{\"pattern\":[\"s\"],\"key\":{\"s\":{\"item\":\"taldanex-reliquary:six\"}},"
                        + "\"result\":{\"item\":\"taldanex-reliquary:the_mark\"}}"));
        assertTrue(shaped.assemble(grid.craftSlots, RegistryAccess.f_243945_).m_41619_());
        // Same body under id not_gated: the result is the_mark even from the empty grid.
        ShapelessRecipe open = new ShapelessRecipe.Serializer().m_6729_(TaldanexReliquary.id("not_gated"), json("{" + ONE));
        assertSame(TaldanexReliquary.THE_MARK.get(), open.assemble(grid.craftSlots, RegistryAccess.f_243945_).m_41720_());
    }

    @Test
    void manualScopesNestCloseOnceAndEndWhenTheGridThrows() {
        GatedRecipeContext.Scope outer = GatedRecipeContext.enterManualCrafting(player);
        GatedRecipeContext.Scope inner = GatedRecipeContext.enterManualCrafting(player);
        // A second close of the same scope must not end the outer one.
        inner.close();
        inner.close();
        assertTrue(GatedRecipeContext.isManualCrafting());
        // Inside a scope the gated recipe gives its result, here even from an empty grid.
        assertSame(TaldanexReliquary.SACRED_HEART.get(),
                loaded("sacred_heart").assemble(new CraftingMenu(1, player).craftSlots, RegistryAccess.f_243945_).m_41720_());
        outer.close();
        assertFalse(GatedRecipeContext.isManualCrafting());

        CraftingMenu menu = new CraftingMenu(1, player);
        // Putting null into a slot throws, and the manual state must still be cleared afterwards.
        assertThrows(NullPointerException.class, () -> menu.craftSlots.m_6836_(0, null));
        assertFalse(GatedRecipeContext.isManualCrafting());
    }

    @Test
    void manualOnlySerializerKeepsEveryFieldThroughJsonAndNetwork() {
        RecipeSerializer<ManualOnlyShapelessRecipe> serializer = ReliquaryRecipeSerializers.MANUAL_ONLY_SHAPELESS.get();
        ResourceLocation id = TaldanexReliquary.id("round_trip");
        // ONE with the result gaining "count":2, after group and category fields.
        ManualOnlyShapelessRecipe parsed = serializer.m_6729_(id, json("{\"group\":\"relics\",\"category\":\"equipment\","
                + ONE.replace("the_mark\"}", "the_mark\",\"count\":2}")));
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        serializer.m_6178_(buffer, parsed);
        ManualOnlyShapelessRecipe read = serializer.m_8005_(id, buffer);
        // Reading must consume exactly the bytes the write produced.
        assertEquals(0, buffer.readableBytes());
        // The parsed recipe and the one read back from the network must agree on every field.
        for (ManualOnlyShapelessRecipe recipe : List.of(parsed, read)) {
            assertEquals(id, recipe.m_6423_());
            assertEquals("relics", recipe.m_6076_());
            assertEquals(CraftingBookCategory.EQUIPMENT, recipe.m_245232_());
            // The text form "2 the_mark" shows that the count of 2 was kept.
            assertEquals("2 the_mark", recipe.m_8043_(RegistryAccess.f_243945_).toString());
            assertEquals(1, recipe.m_7527_().size());
            assertTrue(recipe.m_7527_().get(0).test(stack(TaldanexReliquary.SIX)));
            assertSame(serializer, recipe.m_7707_());
        }
    }
}
