// Stand-in for Minecraft's BossEvent: a boss bar's title, progress, colour, overlay and flags.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen;
    protected boolean playBossMusic;
    protected boolean createWorldFog;

    /**
     * Takes no UUID here, unlike Minecraft's BossEvent, whose constructor also takes the bar's id.
     */
    public BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public Component m_18861_() { return name; }

    public void m_6456_(Component name) { this.name = name; }

    public float m_142717_() { return progress; }

    public void m_142711_(float progress) { this.progress = progress; }

    public BossBarColor m_18862_() { return color; }

    public void m_6451_(BossBarColor color) { this.color = color; }

    public void m_5648_(BossBarOverlay overlay) { this.overlay = overlay; }

    public BossEvent m_7003_(boolean darkenScreen) { this.darkenScreen = darkenScreen; return this; }

    public BossEvent m_7006_(boolean playBossMusic) { this.playBossMusic = playBossMusic; return this; }

    public BossEvent m_7005_(boolean createWorldFog) { this.createWorldFog = createWorldFog; return this; }
}
