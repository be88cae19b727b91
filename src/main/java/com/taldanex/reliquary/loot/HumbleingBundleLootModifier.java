/*
 * A global loot modifier that passes each generation that meets its conditions on to
 * HumbleingBundleLoot.apply, together with the loot list. The modifier then returns that list, so
 * any changes made to it in place carry through.
 */
package com.taldanex.reliquary.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

public final class HumbleingBundleLootModifier extends LootModifier {
    /**
     * Only the common loot conditions are decoded, and there are no extra fields.
     */
    public static final Codec<HumbleingBundleLootModifier> CODEC = RecordCodecBuilder.create(instance -> codecStart(instance)
            .apply(instance, HumbleingBundleLootModifier::new));

    private HumbleingBundleLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // apply receives the mutable list itself, not a copy, and its own return value is not
        // used.
        HumbleingBundleLoot.apply(context, generatedLoot);
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
