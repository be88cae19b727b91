// Stand-in for Minecraft's ShapedRecipe: a pattern of ingredients (mirrorable), with its JSON/network serializer.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> ingredients, ItemStack result) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public String m_6076_() { return group; }
    @Override public CraftingBookCategory m_245232_() { return category; }
    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.SHAPED_RECIPE; }

    @Override public boolean matches(CraftingContainer container, Level level) {
        for (int dx = 0; dx <= container.getWidth() - width; dx++) {
            for (int dy = 0; dy <= container.getHeight() - height; dy++) {
                if (matches(container, dx, dy, true) || matches(container, dx, dy, false)) return true;
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer container, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < container.getWidth(); x++) {
            for (int y = 0; y < container.getHeight(); y++) {
                int px = x - dx, py = y - dy;
                Ingredient wanted = Ingredient.EMPTY;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    wanted = ingredients.get((mirrored ? width - px - 1 : px) + py * width);
                }
                if (!wanted.test(container.m_8020_(x + y * container.getWidth()))) return false;
            }
        }
        return true;
    }

    @Override public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        return result.m_41777_();
    }

    static String group(JsonObject json) { return json.has("group") ? json.get("group").getAsString() : ""; }

    static CraftingBookCategory category(JsonObject json) {
        // An unknown category name throws from valueOf here, while Minecraft falls back to MISC.
        return json.has("category") ? CraftingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(Locale.ROOT))
                : CraftingBookCategory.MISC;
    }

    static ItemStack resultFromJson(JsonObject json) {
        // The count is not checked, unlike Minecraft, which rejects a count below 1.
        return new ItemStack(Ingredient.itemFromJson(json), json.has("count") ? json.get("count").getAsInt() : 1);
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Map<String, Ingredient> key = new HashMap<>();
            key.put(" ", Ingredient.EMPTY);
            json.getAsJsonObject("key").entrySet().forEach(e -> key.put(e.getKey(), Ingredient.fromJson(e.getValue())));
            var pattern = json.getAsJsonArray("pattern");
            // Width comes from the first row only, so a shorter later row throws at substring and
            // a longer one has its extra symbols ignored; Minecraft rejects unequal rows.
            int width = pattern.get(0).getAsString().length(), height = pattern.size();
            // Unlike Minecraft, blank outer rows and columns are kept, and neither unused key
            // symbols nor the 3x3 limit are checked.
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(width * height, Ingredient.EMPTY);
            for (int y = 0; y < height; y++) {
                String row = pattern.get(y).getAsString();
                for (int x = 0; x < width; x++) {
                    Ingredient ingredient = key.get(row.substring(x, x + 1));
                    if (ingredient == null) throw new IllegalArgumentException("Undefined symbol in pattern of " + id);
                    ingredients.set(x + y * width, ingredient);
                }
            }
            return new ShapedRecipe(id, group(json), category(json), width, height, ingredients,
                    resultFromJson(json.getAsJsonObject("result")));
        }

        @Override public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            int width = buffer.readVarInt(), height = buffer.readVarInt();
            String group = buffer.readUtf();
            CraftingBookCategory category = buffer.readEnum(CraftingBookCategory.class);
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(width * height, Ingredient.EMPTY);
            ingredients.replaceAll(ignored -> Ingredient.fromNetwork(buffer));
            return new ShapedRecipe(id, group, category, width, height, ingredients, buffer.readItem());
        }

        @Override public void m_6178_(FriendlyByteBuf buffer, ShapedRecipe recipe) {
            buffer.writeVarInt(recipe.width);
            buffer.writeVarInt(recipe.height);
            buffer.writeUtf(recipe.group);
            buffer.writeEnum(recipe.category);
            recipe.ingredients.forEach(ingredient -> ingredient.toNetwork(buffer));
            buffer.writeItem(recipe.result);
        }
    }
}
