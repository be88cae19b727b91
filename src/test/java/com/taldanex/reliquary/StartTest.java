/*
 * Checks in one test that loading the mod registered what it should. It counts the public
 * RegistryObject fields of TaldanexReliquary, separating effects from other entries. It then
 * checks specific item classes, the recipe serializer, loot modifiers, config, the key mapping and
 * the overlays, and confirms that a message sent on the channel arrives.
 */
package com.taldanex.reliquary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.effect.VisualMarkerMobEffect;
import com.taldanex.reliquary.item.BrokenHeartItem;
import com.taldanex.reliquary.item.CovenantItem;
import com.taldanex.reliquary.net.BloodDebtStateMessage;
import com.taldanex.reliquary.net.ReliquaryNetworking;
import com.taldanex.reliquary.recipe.ReliquaryRecipeSerializers;

import java.lang.reflect.Field;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

import standin.GameData;

/** The loader creates the mod and everything it registers is there. */
class StartTest extends ReliquaryTestHost {

    @Test
    void loaderRegistersItemsEffectsSerializerLootConfigChannelKeyAndOverlays() throws Exception {
        int items = 0;
        int effects = 0;
        // Each RegistryObject field counts once. Those holding a VisualMarkerMobEffect are
        // effects, and every other entry is counted as an item.
        for (Field field : TaldanexReliquary.class.getFields()) {
            if (field.get(null) instanceof RegistryObject<?> object) {
                Object value = object.get();
                if (value instanceof VisualMarkerMobEffect) {
                    effects++;
                } else {
                    items++;
                }
            }
        }
        // Items are only a lower bound, so adding items does not break the test, while effects
        // must be exactly five.
        assertTrue(items >= 35, "items: " + items);
        assertEquals(5, effects);
        assertInstanceOf(CovenantItem.class, TaldanexReliquary.HEX_SEAL.get());
        assertInstanceOf(BrokenHeartItem.class, TaldanexReliquary.BROKEN_HEART.get());
        assertTrue(ReliquaryRecipeSerializers.MANUAL_ONLY_SHAPELESS.get() != null);
        assertEquals(2, GameData.lootModifiers().size());
        assertTrue(com.taldanex.reliquary.config.ReliquaryConfig.lifeDeathDeathFormSeconds() > 0);
        assertEquals(1, KeyMapping.ALL.size());
        assertEquals(2, ForgeGui.OVERLAYS.keySet().stream()
                .filter(id -> id.m_135827_().equals(TaldanexReliquary.MODID)).count());

        // clientReceived is cleared first so that the index 0 check sees only the message this
        // test sends.
        ReliquaryNetworking.CHANNEL.clientReceived.clear();
        ReliquaryNetworking.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                new BloodDebtStateMessage(3.0D, false, 0.0F));
        assertInstanceOf(BloodDebtStateMessage.class, ReliquaryNetworking.CHANNEL.clientReceived.get(0));
    }
}
