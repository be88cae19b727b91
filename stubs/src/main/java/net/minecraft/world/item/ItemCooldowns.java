// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns of a player, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new HashMap<>();

    public void m_41524_(Item item, int ticks) {
        if (ticks > 0) remaining.put(item, ticks);
        else remaining.remove(item);
    }

    public boolean isOnCooldown(Item item) { return remaining.containsKey(item); }
    public int remaining(Item item) { return remaining.getOrDefault(item, 0); }

    public void tick() { remaining.replaceAll((item, t) -> t - 1); remaining.values().removeIf(t -> t <= 0); }
}
