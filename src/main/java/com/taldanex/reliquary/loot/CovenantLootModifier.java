/*
 * A global loot modifier that leaves the generated loot unchanged and uses each generation it
 * receives only to let CovenantAcquisition.tryGrant inspect the loot context.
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

public final class CovenantLootModifier extends LootModifier {
    /**
     * The codec reads only the common loot conditions, since the modifier has no settings of its
     * own.
     */
    public static final Codec<CovenantLootModifier> CODEC = RecordCodecBuilder.create(instance -> codecStart(instance)
            .apply(instance, CovenantLootModifier::new));

    private CovenantLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Any grant goes directly to the player, and the loot list is returned unchanged.
        CovenantAcquisition.tryGrant(context);
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
