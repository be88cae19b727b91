package com.taldanex.reliquary.client;

import net.minecraft.client.Minecraft;

/** Client copy of the death-form state sent by RevelationTracker; the remaining time counts down between syncs. */
public final class ReliquaryClientState {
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

    /** Once per client tick; with no player (left the world) everything is forgotten. */
    public static void tick() {
        if (Minecraft.m_91087_().f_91074_ == null) {
            update(false, 0, 0, 0);
            synced = false;
        } else if (remainingTicks > 0) {
            remainingTicks--;
        }
    }

    public static boolean hasSynced() {
        return synced;
    }

    public static boolean isDeathFormVisualActive() {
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
