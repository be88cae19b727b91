// Stand-in for Minecraft's Advancement: an advancement id with its criterion names (from data/*/advancements).
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public record Advancement(ResourceLocation id, Set<String> criteria) {}
