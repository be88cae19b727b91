// Stand-in for Minecraft's LootContextParamSets: the parameter sets of chest and entity loot.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final LootContextParamSet f_81411_ = new LootContextParamSet(Set.of(LootContextParams.f_81460_),
            Set.of(LootContextParams.f_81460_, LootContextParams.f_81455_));
    public static final LootContextParamSet ENTITY = new LootContextParamSet(
            Set.of(LootContextParams.f_81455_, LootContextParams.f_81460_, LootContextParams.f_81457_),
            Set.of(LootContextParams.f_81455_, LootContextParams.f_81460_, LootContextParams.f_81457_,
                    LootContextParams.f_81458_, LootContextParams.f_81459_, LootContextParams.f_81456_));

    private LootContextParamSets() {}
}
