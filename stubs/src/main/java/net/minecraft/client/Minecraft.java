// Stand-in for Minecraft's Minecraft: the client with its player, level, options, screen and HUD.
package net.minecraft.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public Screen f_91080_;
    /** Host-internal: the HUD. */
    public final ForgeGui gui = new ForgeGui();
    private float partialTick;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /**
     * Returns the partialTick of the last render call (0 before any); Minecraft takes it from its
     * timer.
     */
    public float m_91296_() {
        return partialTick;
    }

    /** Host-internal: joins (or, with null, leaves) a world as this player; the client level comes with it. */
    public void setPlayer(LocalPlayer player) {
        f_91074_ = player;
        f_91073_ = player == null ? null : player.m_9236_() instanceof ClientLevel level ? level : new ClientLevel();
        if (player != null) player.setLevel(f_91073_);
    }

    /** Host-internal: one client tick (ClientTickEvent START and END; the player's tick count advances). */
    public void tickClient() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        // Only the player's tick count moves here; the level and its entities are not ticked.
        if (f_91074_ != null) f_91074_.f_19797_++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Host-internal: one frame: RenderTickEvent START, the HUD overlays drawn onto graphics, RenderTickEvent END. */
    public void render(GuiGraphics graphics, float partialTick) {
        this.partialTick = partialTick;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START));
        gui.render(graphics, partialTick);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END));
    }

    /** Host-internal: the field of view of a frame after ViewportEvent.ComputeFov. */
    public double computeFov(double fov) {
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(fov);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFOV();
    }
}
