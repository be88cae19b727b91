// Stand-in for Minecraft's Ingredient: the items (listed or by item tag) one recipe slot accepts.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), List.of());
    private final List<Item> items;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        this.items = items;
        this.tags = tags;
    }

    @Override public boolean test(ItemStack stack) {
        // A null stack matches an empty ingredient here, where Minecraft returns false for null.
        if (stack == null || stack.m_41619_()) return items.isEmpty() && tags.isEmpty();
        return items.contains(stack.m_41720_()) || tags.stream().anyMatch(stack::m_204117_);
    }

    public boolean isEmpty() { return items.isEmpty() && tags.isEmpty(); }

    public ItemStack[] getItems() {
        List<Item> all = new ArrayList<>(items);
        for (Item item : BuiltInRegistries.f_257033_) {
            if (!all.contains(item) && tags.stream().anyMatch(tag -> new ItemStack(item).m_204117_(tag))) all.add(item);
        }
        return all.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public static Ingredient fromJson(JsonElement json) {
        List<Item> items = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        JsonArray values = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
        if (!json.isJsonArray()) values.add(json);
        for (JsonElement value : values) {
            JsonObject object = value.getAsJsonObject();
            // An entry with both item and tag keys is read as a tag, where Minecraft rejects it.
            if (object.has("tag")) {
                tags.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(object.get("tag").getAsString())));
            } else {
                items.add(itemFromJson(object));
            }
        }
        return new Ingredient(items, tags);
    }

    public static Item itemFromJson(JsonObject object) {
        ResourceLocation id = new ResourceLocation(object.get("item").getAsString());
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        // Minecraft throws JsonSyntaxException instead, and also rejects air.
        if (item == null) throw new IllegalArgumentException("Unknown item '" + id + "'");
        return item;
    }

    public void toNetwork(FriendlyByteBuf buffer) {
        ItemStack[] stacks = getItems();
        buffer.writeVarInt(stacks.length);
        for (ItemStack stack : stacks) buffer.writeItem(stack);
    }

    public static Ingredient fromNetwork(FriendlyByteBuf buffer) {
        List<Item> items = new ArrayList<>();
        for (int i = buffer.readVarInt(); i > 0; i--) items.add(buffer.readItem().m_41720_());
        return new Ingredient(items, List.of());
    }
}
