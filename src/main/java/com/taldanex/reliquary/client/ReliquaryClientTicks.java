/*
 * Forwards client tick, FOV and key events to TaldanexReliquaryClient.ForgeBus, and drives
 * ClientBloodDebtState. At the end of each client tick it ages the quiet target and then tries
 * suppression. At the start of each render tick it tries suppression again.
 */
package com.taldanex.reliquary.client;

import com.taldanex.reliquary.TaldanexReliquary;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = TaldanexReliquary.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ReliquaryClientTicks {

    private ReliquaryClientTicks() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        TaldanexReliquaryClient.ForgeBus.onClientTick(event);
        // Ageing runs before the suppression attempt, so a target that expires on this tick can no
        // longer suppress.
        if (event.phase == TickEvent.Phase.END) {
            ClientBloodDebtState.tick();
            ClientBloodDebtState.suppressMatchingDamageTilt(Minecraft.m_91087_().f_91074_);
        }
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // This repeats the attempt before every frame, not only after client ticks.
        if (event.phase == TickEvent.Phase.START) {
            ClientBloodDebtState.suppressMatchingDamageTilt(Minecraft.m_91087_().f_91074_);
        }
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        TaldanexReliquaryClient.ForgeBus.onComputeFov(event);
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        TaldanexReliquaryClient.ForgeBus.onKeyInput(event);
    }
}
