// Stand-in for Minecraft's Screen: an open menu; also answers whether shift is held.
package net.minecraft.client.gui.screens;

public class Screen {
    /** Host-internal: whether a shift key is held. */
    public static boolean shiftDown;

    /**
     * Reads the static flag, not the keyboard.
     */
    public static boolean m_96638_() {
        return shiftDown;
    }
}
