// Stand-in for Forge's RegisterGuiOverlaysEvent: mods add HUD overlays (drawn by ForgeGui in order).
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends Event {
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        // A repeated id replaces the earlier overlay here; Forge rejects it.
        ForgeGui.OVERLAYS.put(new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id), overlay);
    }
}
