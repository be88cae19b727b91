// Stand-in for Minecraft's MobEffectInstance: an applied effect with duration, amplifier and flags.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }

    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_19571_() { return ambient; }
    public boolean m_19572_() { return visible; }
    public boolean m_19575_() { return showIcon; }

    /** Merges a new instance of the same effect as vanilla does: a higher amplifier or a longer time wins. */
    public boolean update(MobEffectInstance o) {
        // A weaker but longer effect is dropped here; Minecraft keeps it hidden and switches to it
        // once this one ends.
        if (o.amplifier > amplifier || o.amplifier == amplifier && o.duration > duration) {
            amplifier = o.amplifier;
            duration = o.duration;
            ambient = o.ambient;
            visible = o.visible;
            showIcon = o.showIcon;
            return true;
        }
        return false;
    }

    /** Counts one tick down; false once the effect ran out. */
    public boolean tick() { return --duration > 0; }
}
