// Stand-in for Minecraft's ClientLevel: the client's copy of the level; recipes are the ones the server loaded.
package net.minecraft.client.multiplayer;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import standin.GameData;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true, Level.OVERWORLD);
    }

    public RecipeManager m_7465_() {
        return GameData.recipes();
    }
}
