// Stand-in for Minecraft's LootItemCondition: a test on a loot context, read from loot JSON.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public interface LootItemCondition extends Predicate<LootContext> {
    /** Reads a JSON array of conditions, as the "conditions" field of a global loot modifier. */
    Codec<LootItemCondition[]> CONDITIONS_CODEC = json -> {
        LootItemCondition[] conditions = new LootItemCondition[json.getAsJsonArray().size()];
        for (int i = 0; i < conditions.length; i++) conditions[i] = fromJson(json.getAsJsonArray().get(i));
        return conditions;
    };

    static LootItemCondition fromJson(JsonElement element) {
        JsonObject json = element.getAsJsonObject();
        String type = new ResourceLocation(json.get("condition").getAsString()).toString();
        LootItemCondition condition = switch (type) {
            case "minecraft:random_chance" -> context -> context.m_230907_().m_188501_() < json.get("chance").getAsFloat();
            case "minecraft:killed_by_player" -> context -> context.m_78936_(LootContextParams.f_81456_);
            case "forge:loot_table_id" -> context -> new ResourceLocation(json.get("loot_table_id").getAsString())
                    .equals(context.getQueriedLootTableId());
            // Any other type, such as minecraft:inverted, throws here, though Minecraft reads it.
            default -> throw new IllegalArgumentException("Unknown loot condition type " + type);
        };
        // Minecraft has no inverse field; it negates through minecraft:inverted.
        boolean inverse = json.has("inverse") && json.get("inverse").getAsBoolean();
        return inverse ? context -> !condition.test(context) : condition;
    }
}
