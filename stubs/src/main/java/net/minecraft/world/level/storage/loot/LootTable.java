// Stand-in for Minecraft's LootTable (with Forge's global loot modifiers): pools of weighted item entries.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(null);
    private final ResourceLocation id;
    private final List<Pool> pools;

    public LootTable(ResourceLocation id) {
        this(id, List.of());
    }

    private LootTable(ResourceLocation id, List<Pool> pools) {
        this.id = id;
        this.pools = pools;
    }

    public ResourceLocation getLootTableId() { return id; }

    public void m_79148_(LootContext context, Consumer<ItemStack> output) {
        for (Pool pool : pools) {
            if (!pool.conditions.stream().allMatch(c -> c.test(context))) continue;
            // Luck and bonus_rolls are ignored here, while Minecraft adds bonus_rolls times luck
            // to each pool's rolls.
            for (int roll = pool.rolls.applyAsInt(context.m_230907_()); roll > 0; roll--) pool.roll(context, output);
        }
    }

    /** Rolls the table and runs the global loot modifiers over the result, as Forge does. */
    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        m_79148_(context, loot::add);
        return standin.HostLoot.modifyLoot(id, loot, context);
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(new LootContext.Builder(params).m_287259_(id));
    }

    /** Puts the rolled stacks into random empty slots of the container. */
    public void fill(Container container, LootParams params, long seed) {
        LootContext context = new LootContext.Builder(params).m_78965_(seed).m_287259_(id);
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) if (container.m_8020_(i).m_41619_()) slots.add(i);
        Collections.shuffle(slots, new java.util.Random(context.m_230907_().m_188505_()));
        for (ItemStack stack : getRandomItems(context)) {
            if (slots.isEmpty()) break;
            // Each stack takes one whole slot and empty stacks take none, while Minecraft splits
            // stacks across the free slots and clears a slot for each empty one.
            if (!stack.m_41619_()) container.m_6836_(slots.remove(slots.size() - 1), stack);
        }
    }

    public static LootTable fromJson(ResourceLocation id, JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) for (JsonElement pool : json.getAsJsonArray("pools")) pools.add(Pool.fromJson(pool.getAsJsonObject()));
        return new LootTable(id, pools);
    }

    private record Entry(ItemStack item, int weight, ToIntFunction<RandomSource> count, List<LootItemCondition> conditions) {}

    private record Pool(ToIntFunction<RandomSource> rolls, List<Entry> entries, List<LootItemCondition> conditions) {
        void roll(LootContext context, Consumer<ItemStack> output) {
            List<Entry> open = entries.stream().filter(e -> e.conditions.stream().allMatch(c -> c.test(context))).toList();
            // Weights ignore entry quality and luck; Minecraft adds quality times luck to each
            // weight.
            int total = open.stream().mapToInt(Entry::weight).sum();
            if (total <= 0) return;
            int pick = context.m_230907_().m_188503_(total);
            for (Entry entry : open) {
                pick -= entry.weight;
                if (pick >= 0) continue;
                if (entry.item != null) output.accept(entry.item.copyWithCount(entry.count.applyAsInt(context.m_230907_())));
                return;
            }
        }

        static Pool fromJson(JsonObject json) {
            List<Entry> entries = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                ItemStack item = null;
                ToIntFunction<RandomSource> count = random -> 1;
                // Only item entries give items; tag and loot_table entries give nothing here,
                // unlike Minecraft. Of the entry functions only set_count is read.
                if (entry.get("type").getAsString().endsWith("item")) {
                    item = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(entry.get("name").getAsString())));
                    if (entry.has("functions")) for (JsonElement function : entry.getAsJsonArray("functions")) {
                        if (function.getAsJsonObject().get("function").getAsString().endsWith("set_count")) {
                            count = number(function.getAsJsonObject().get("count"));
                        }
                    }
                }
                entries.add(new Entry(item, entry.has("weight") ? entry.get("weight").getAsInt() : 1, count, conditions(entry)));
            }
            return new Pool(number(json.get("rolls")), entries, conditions(json));
        }

        static List<LootItemCondition> conditions(JsonObject json) {
            return json.has("conditions") ? List.of(LootItemCondition.CONDITIONS_CODEC.decode(json.get("conditions"))) : List.of();
        }

        /** A constant, or a uniform {"min", "max"} range. */
        static ToIntFunction<RandomSource> number(JsonElement json) {
            if (json.isJsonPrimitive()) return random -> json.getAsInt();
            JsonObject range = json.getAsJsonObject();
            if (range.has("value")) return random -> range.get("value").getAsInt();
            int min = range.get("min").getAsInt(), max = range.get("max").getAsInt();
            return random -> min + random.m_188503_(max - min + 1);
        }
    }
}
