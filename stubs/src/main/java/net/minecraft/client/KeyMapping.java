// Stand-in for Minecraft's KeyMapping: a named key; press() simulates the player pressing it.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

public class KeyMapping {
    /** Host-internal: every registered key mapping. */
    public static final List<KeyMapping> ALL = new ArrayList<>();

    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        // Name and category are dropped; Minecraft's KeyMapping stores them.
        this.keyCode = keyCode;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host-internal: one click of the key, then InputEvent.Key (GLFW_PRESS) is fired as the keyboard handler does. */
    public void press() {
        clickCount++;
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 1));
    }
}
