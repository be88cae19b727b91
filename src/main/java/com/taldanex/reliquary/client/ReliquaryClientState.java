/*
 * Holds the client's copy of the Life/Death death-form state. update stores what the server last
 * sent, tick counts the remaining time down locally once per client tick, and the getters expose
 * the result. Faction flags are written into the local player's persistent data instead of fields
 * here, so PlayerFlags reads them the same way on both sides. All fields are static, so one copy
 * serves the whole client, and it is reset once no local player exists.
 */
package com.taldanex.reliquary.client;

import com.taldanex.reliquary.effect.PlayerFlags;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Client copy of the death-form state sent by RevelationTracker; the remaining time counts down between syncs. */
public final class ReliquaryClientState {
    /**
     * Stays false until the first update arrives, and goes back to false when the local player
     * disappears.
     */
    private static boolean synced;
    private static boolean deathForm;
    private static int remainingTicks;
    private static int killWeight;
    private static int killRequired;

    private ReliquaryClientState() {
    }

    public static void update(boolean deathFormActive, int remaining, int weight, int required) {
        synced = true;
        deathForm = deathFormActive;
        remainingTicks = remaining;
        killWeight = weight;
        killRequired = required;
    }

    /** The faction flags live in the server player's saved data; the local player gets a copy for PlayerFlags. */
    public static void updateFaction(boolean angel, boolean demon) {
        // With no local player the flags are dropped; they arrive again with the next faction
        // update.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            player.getPersistentData().m_128379_(PlayerFlags.ANGEL, angel);
            player.getPersistentData().m_128379_(PlayerFlags.DEMON, demon);
        }
    }

    /** Once per client tick; with no player (left the world) everything is forgotten. */
    public static void tick() {
        if (Minecraft.m_91087_().f_91074_ == null) {
            // update itself sets synced to true, so synced must be cleared after this call, not
            // before it.
            update(false, 0, 0, 0);
            synced = false;
        } else if (remainingTicks > 0) {
            // Decrements only while positive, so the count stops at 0 and never goes negative.
            remainingTicks--;
        }
    }

    public static boolean hasSynced() {
        return synced;
    }

    public static boolean isDeathFormVisualActive() {
        // Both parts must hold: once the countdown reaches 0 the visual ends, even if the last
        // update still said death form.
        return deathForm && remainingTicks > 0;
    }

    public static int lifeDeathRemainingTicks() {
        return remainingTicks;
    }

    public static int lifeDeathKillWeight() {
        return killWeight;
    }

    public static int lifeDeathKillRequired() {
        return killRequired;
    }
}
