// Stand-in for Minecraft's ServerAdvancementManager: looks up the advancements loaded from data.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    public Advancement m_136041_(ResourceLocation id) { return standin.GameData.advancement(id); }
}
