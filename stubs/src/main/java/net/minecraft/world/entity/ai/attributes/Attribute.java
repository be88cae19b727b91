// Stand-in for Minecraft's (Ranged)Attribute: an attribute id with default, minimum and maximum.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String id, double defaultValue, double min, double max) {
    public double sanitize(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }
}
