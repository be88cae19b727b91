// Stand-in for Minecraft's AdvancementProgress: which criteria of one advancement a player has.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> remaining;

    public AdvancementProgress(Advancement advancement) {
        this.remaining = new LinkedHashSet<>(advancement.criteria());
    }

    /**
     * True with no criteria, unlike Minecraft, which then reports not done.
     */
    public boolean m_8193_() { return remaining.isEmpty(); }

    public Iterable<String> m_8219_() { return Set.copyOf(remaining); }

    /** Grants one criterion; true when it was still remaining. */
    public boolean m_8196_(String criterion) { return remaining.remove(criterion); }
}
