/*
 * Client-only setup on the mod bus. It registers the two full-screen overlays and the covenant
 * action key during their registration events. The nested ForgeBus holds the client tick and key
 * input handlers. These carry no @SubscribeEvent, so they only run when something forwards those
 * events to them. Each key press becomes one network message to the server, and each client tick
 * counts ReliquaryClientState's death-form timer down by one.
 */
package com.taldanex.reliquary.client;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.net.ReliquaryNetworking;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client start: the two overlays, the covenant action key, and the client tick work. */
@Mod.EventBusSubscriber(modid = TaldanexReliquary.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TaldanexReliquaryClient {
    /** Default key R (GLFW code 82). */
    public static final KeyMapping COVENANT_ACTION = new KeyMapping(
            "key.taldanex-reliquary.covenant_action", 82, "key.categories.taldanex-reliquary");

    private TaldanexReliquaryClient() {
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // Both overlays are registered above all others, under the ids life_death_edge and
        // blood_debt_shield.
        event.registerAboveAll("life_death_edge", new LifeDeathScreenOverlay());
        event.registerAboveAll("blood_debt_shield", new BloodDebtShieldOverlay());
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // A mapping must be registered during this event, or Forge never lists it or reports its
        // presses.
        event.register(COVENANT_ACTION);
    }

    /** Forge-bus work, called by ReliquaryClientTicks. */
    public static final class ForgeBus {
        private ForgeBus() {
        }

        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // ClientTickEvent fires in both phases; only END is used, so the countdown drops
            // exactly once per tick.
            if (event.phase == TickEvent.Phase.END) {
                ReliquaryClientState.tick();
            }
        }

        /** Nothing changes the field of view. */
        public static void onComputeFov(ViewportEvent.ComputeFov event) {
        }

        /** Each press sends one message; the server runs CovenantActions.perform. */
        public static void onKeyInput(InputEvent.Key event) {
            // The loop runs once for each pending press, so presses that queued up since the last
            // input event each send their own message.
            while (COVENANT_ACTION.m_90859_()) {
                // While no local player exists, presses are still drained but nothing is sent.
                if (Minecraft.m_91087_().f_91074_ != null) {
                    ReliquaryNetworking.sendCovenantAction();
                }
            }
        }
    }
}
