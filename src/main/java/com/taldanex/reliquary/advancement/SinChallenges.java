/*
 * Reads whether one of the mod's advancements is complete for a player, resolving ids through
 * ReliquaryAdvancements.find; it never grants anything.
 */
package com.taldanex.reliquary.advancement;

import net.minecraft.advancements.Advancement;
import net.minecraft.server.level.ServerPlayer;

/** Progress checks over the mod's advancements. */
public final class SinChallenges {

    private SinChallenges() {
    }

    /** Whether taldanex-reliquary:<id> is done for the player; an unknown id is never done. */
    public static boolean advancementDone(ServerPlayer player, String id) {
        Advancement advancement = ReliquaryAdvancements.find(player, id);
        // The null check short-circuits, so an unknown id returns false without reading any
        // progress.
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }
}
