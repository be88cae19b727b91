// Stand-in for Minecraft's Options: the client settings the mod reads.
package net.minecraft.client;

public class Options {
    /** hideGui (F1). */
    public boolean f_92062_;
}
