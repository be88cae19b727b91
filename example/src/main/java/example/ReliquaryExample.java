/*
 * Runs a scripted game session against the mod and prints what it changed. It loads the mod
 * through ModLoader, builds a server with one player and three zombies, then equips Hex Seal and
 * presses the covenant key. Next it lets a zombie hit the player, swaps to Life/Death, presses
 * again and kills a zombie. After each step it ticks the server before reading anything back,
 * because the mod reacts in its event and tick handlers rather than at the moment of the call.
 * Stopping the server at the end also fires the mod's stop handler, which empties its per-player
 * state.
 */
package example;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.effect.HexSeal;
import com.taldanex.reliquary.effect.LifeDeath;
import com.taldanex.reliquary.effect.PlayerFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;

import standin.Curios;
import standin.ModLoader;

/**
 * Does the host's part only: starts the mod through the loader stand-in, makes a server with one
 * player and a few zombies, and prints what the mod did with them.
 */
public final class ReliquaryExample {
    public static void main(String[] args) {
        // Loading comes first: the RegistryObject lookups below, such as HEX_SEAL.get() and
        // LIFE_DEATH.get(), only resolve once the mod's registers have been filled.
        ModLoader.load(true);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        server.tick();

        // The client-side LocalPlayer and the ServerPlayer share this one UUID so both sides
        // describe the same player.
        UUID id = UUID.randomUUID();
        Minecraft.m_91087_().setPlayer(new LocalPlayer(null, id, "Steve"));
        ServerPlayer steve = new ServerPlayer(level, id, "Steve");
        // Saved player data: Steve took the demon route.
        steve.getPersistentData().m_128379_(PlayerFlags.DEMON, true);
        server.addPlayer(steve);
        List<Monster> zombies = new ArrayList<>();
        // Two zombies stand close together along +z. The third sits at (-6, 0, -6), about 8.49
        // blocks from the origin (the square root of 72), so the printed marks show which of them
        // the cast reached.
        for (double[] at : new double[][] {{0, 0, 3}, {1, 0, 5}, {-6, 0, -6}}) {
            Monster zombie = new Monster(EntityType.ZOMBIE, level);
            zombie.setPos(at[0], at[1], at[2]);
            level.m_7967_(zombie);
            zombies.add(zombie);
        }
        // The mod registers only COVENANT_ACTION, so the first registered mapping is taken to be
        // the covenant key.
        KeyMapping covenantKey = KeyMapping.ALL.get(0);

        System.out.println("== Hex Seal: the action key casts the cone Steve looks into");
        // Hex Seal goes into slot 0 of the covenant slot type; the swap to Life/Death further down
        // reuses that same slot.
        System.out.println("equipped: " + Curios.equip(steve, "covenant", 0, new ItemStack(TaldanexReliquary.HEX_SEAL.get())));
        // Each press is followed by a server tick, so the action has been handled before marks or
        // health are read.
        covenantKey.press();
        server.tick();
        for (Monster zombie : zombies) {
            System.out.printf("zombie at %s: marked=%s for %d ticks%n",
                    zombie.m_20182_(), HexSeal.marked(zombie), HexSeal.remainingTicks(zombie));
        }
        // Only the nearest zombie is attacked, but the health of all three is printed, so damage
        // that reached the other zombies also shows up.
        steve.attack(zombies.get(0));
        server.tick();
        for (Monster zombie : zombies) {
            System.out.printf("zombie health %.2f%n", zombie.m_21223_());
        }
        // The second press comes one tick after the first, well inside the default 20-second
        // hex_seal cooldown. The player's collected messages are printed to show how the mod
        // answered.
        covenantKey.press();
        server.tick();
        System.out.println("messages: " + steve.messages.stream().map(m -> m.text().getString()).toList());

        System.out.println("== A zombie hits Steve");
        steve.m_6469_(level.m_269111_().mobAttack(zombies.get(1)), 4.0F);
        System.out.printf("Steve health %.2f%n", steve.m_21223_());

        System.out.println("== Life/Death: swap covenants and press the key");
        // The slot is emptied first so that the Life/Death covenant can take slot 0.
        Curios.unequip(steve, "covenant", 0);
        Curios.equip(steve, "covenant", 0, new ItemStack(TaldanexReliquary.LIFE_DEATH.get()));
        covenantKey.press();
        server.tick();
        System.out.printf("death form=%s, health %.2f, boss bar: %s%n",
                PlayerFlags.isDeathForm(steve), steve.m_21223_(), LifeDeath.hudTitle(steve));
        // 100 points far exceeds a zombie's 20 health. The zombie therefore dies from a
        // player-attack source naming Steve, and the death handler passes that kill to
        // LifeDeath.onKill.
        zombies.get(1).m_6469_(level.m_269111_().playerAttack(steve), 100.0F);
        // Forty ticks are the two seconds named below, at 20 ticks per second. Client ticks run
        // alongside so the client copy of the death-form timer counts down as well.
        for (int i = 0; i < 40; i++) {
            server.tick();
            Minecraft.m_91087_().tickClient();
        }
        System.out.println("2 s later, boss bar: " + LifeDeath.hudTitle(steve));
        // The overlays draw into a 427 by 240 canvas, and every draw call is recorded so the count
        // can be printed.
        GuiGraphics graphics = new GuiGraphics(427, 240);
        Minecraft.m_91087_().render(graphics, 0.0F);
        System.out.println("client overlays drew " + graphics.draws.size() + " shapes");
        // Stopping fires ServerStoppedEvent, whose handler clears every effect class's stored
        // state.
        server.stop();
    }
}
