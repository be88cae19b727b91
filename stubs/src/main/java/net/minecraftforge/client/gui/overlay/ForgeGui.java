// Stand-in for Forge's ForgeGui: the HUD, drawing the registered overlays in order onto a GuiGraphics.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class ForgeGui {
    /** Host-internal: the mods' HUD overlays by id, in draw order (vanilla layers draw nothing here). */
    public static final Map<ResourceLocation, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();

    public int leftHeight = 39;
    public int rightHeight = 39;

    /** Host-internal: draws every overlay, as the game does each frame. */
    public void render(GuiGraphics graphics, float partialTick) {
        leftHeight = 39;
        rightHeight = 39;
        for (IGuiOverlay overlay : new ArrayList<>(OVERLAYS.values())) {
            overlay.render(this, graphics, partialTick, graphics.m_280182_(), graphics.m_280206_());
        }
    }
}
