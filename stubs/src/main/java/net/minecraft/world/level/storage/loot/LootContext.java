// Stand-in for Minecraft's LootContext (with Forge's queried table id): params, random and table lookup of one roll.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private final LootDataResolver resolver;
    private ResourceLocation queriedLootTableId;

    private LootContext(LootParams params, RandomSource random, LootDataResolver resolver, ResourceLocation queried) {
        this.params = params;
        this.random = random;
        this.resolver = resolver;
        this.queriedLootTableId = queried;
    }

    public boolean m_78936_(LootContextParam<?> param) { return params.hasParameter(param); }

    public <T> T m_78953_(LootContextParam<T> param) { return params.getParameter(param); }

    public RandomSource m_230907_() { return random; }

    public ServerLevel m_78952_() { return params.getLevel(); }

    public LootDataResolver m_278643_() { return resolver; }

    public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }

    /** As Forge: set only when no id is known yet. */
    public void setQueriedLootTableId(ResourceLocation id) {
        if (queriedLootTableId == null) queriedLootTableId = id;
    }

    public static class Builder {
        private final LootParams params;
        private RandomSource random;
        private long seed;
        private ResourceLocation queriedLootTableId;

        public Builder(LootParams params) {
            this.params = params;
        }

        public Builder(LootContext context) {
            this.params = context.params;
            this.random = context.random;
            this.queriedLootTableId = context.queriedLootTableId;
        }

        public Builder m_78965_(long seed) {
            this.seed = seed;
            return this;
        }

        public Builder withQueriedLootTableId(ResourceLocation id) {
            this.queriedLootTableId = id;
            return this;
        }

        public LootContext m_287259_(ResourceLocation randomSequence) {
            // randomSequence is ignored, and with no seed or copied random a fresh source seeded
            // from the level's random is made, unlike Minecraft, which uses the named sequence or
            // the level's own random.
            RandomSource rolled = seed != 0L ? new RandomSource(seed)
                    : random != null ? random : new RandomSource(params.getLevel().m_213780_().m_188505_());
            return new LootContext(params, rolled, standin.GameData.lootData(), queriedLootTableId);
        }
    }
}
