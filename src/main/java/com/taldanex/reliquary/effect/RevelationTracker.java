/*
 * Each sync builds a ClientStateMessage from PlayerFlags and ReliquaryConfig and sends it only
 * when it differs from the last message sent to that player. SENT remembers that last message per
 * player UUID. forget drops one player's entry and clear drops all of them, so the next sync after
 * either call always sends.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.net.ReliquaryNetworking;
import com.taldanex.reliquary.net.ReliquaryNetworking.ClientStateMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Sends each player the death-form state the client overlay reads, and the faction flags the
 * covenant tooltip reads, only when they changed.
 */
public final class RevelationTracker {
    private static final Map<UUID, ClientStateMessage> SENT = new HashMap<>();

    private RevelationTracker() {
    }

    public static void sync(ServerPlayer player) {
        boolean deathForm = PlayerFlags.isDeathForm(player);
        long end = PlayerFlags.deathFormStartedAt(player) + PlayerFlags.deathFormDuration(player);
        // Outside death form the remaining time is 0, and inside it never goes negative even after
        // the end has passed.
        int remaining = deathForm ? (int) Math.max(0L, end - player.m_284548_().m_46467_()) : 0;
        ClientStateMessage state = new ClientStateMessage(deathForm, remaining,
                PlayerFlags.deathFormKillWeight(player), ReliquaryConfig.lifeDeathReviveKillRequired(),
                PlayerFlags.hasAngel(player), PlayerFlags.isDemon(player));
        // put returns the previous message, or null the first time, and the record equality check
        // against it skips the send when nothing changed. The new state is stored either way.
        if (!state.equals(SENT.put(player.m_20148_(), state))) {
            ReliquaryNetworking.sendClientState(player, state);
        }
    }

    public static void forget(ServerPlayer player) {
        SENT.remove(player.m_20148_());
    }

    public static void clear() {
        SENT.clear();
    }
}
