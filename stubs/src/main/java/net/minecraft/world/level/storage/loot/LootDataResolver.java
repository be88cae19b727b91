// Stand-in for Minecraft's LootDataResolver: finds loot tables by id (an id without data is an empty table of that id).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class LootDataResolver {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public void put(LootTable table) { tables.put(table.getLootTableId(), table); }

    public void clear() { tables.clear(); }

    public LootTable m_278676_(ResourceLocation id) {
        // Unlike Minecraft, which returns its one shared empty table here.
        return id == null ? LootTable.f_79105_ : tables.computeIfAbsent(id, LootTable::new);
    }
}
