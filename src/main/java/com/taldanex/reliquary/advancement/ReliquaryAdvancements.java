/*
 * Completes the mod's advancements directly, by awarding their criteria rather than waiting for
 * vanilla triggers to fire. fire resolves an id to an advancement on the player's server through
 * find, and then awards every criterion still open, which completes the advancement. find is
 * package-visible so that SinChallenges can read progress with the same id rule.
 */
package com.taldanex.reliquary.advancement;

import com.taldanex.reliquary.TaldanexReliquary;

import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Grants the mod's advancements (data/taldanex-reliquary/advancements/<id>.json) from code. */
public final class ReliquaryAdvancements {

    /** nearly_perfect is granted once every one of these is done. */
    public static final List<String> NEARLY_PERFECT_REQUIRED = List.of(
            "heart_obtained", "godhead_obtained", "light_obtained", "shade_obtained",
            "satanic_bible_obtained", "the_mark_obtained", "night_wraith_obtained",
            "brimstone_obtained", "abyss_lord_obtained", "abaddon_obtained", "betrayal_obtained");

    private ReliquaryAdvancements() {
    }

    /**
     * Awards every remaining criterion of taldanex-reliquary:<id>. Already done, or an id with no
     * data file, changes nothing, so calling it every tick is safe.
     */
    public static void fire(ServerPlayer player, String id) {
        // find returns null when the server has no advancement loaded under that id.
        Advancement advancement = find(player, id);
        if (advancement == null) {
            return;
        }
        // Progress is read from the player's own advancement data, so each player completes the
        // advancement separately.
        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        if (progress.m_8193_()) {
            return;
        }
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }

    @Nullable
    static Advancement find(ServerPlayer player, String id) {
        // The id is resolved through TaldanexReliquary.id, so "heart_obtained" is looked up as
        // taldanex-reliquary:heart_obtained.
        return player.f_8924_.m_129889_().m_136041_(TaldanexReliquary.id(id));
    }
}
