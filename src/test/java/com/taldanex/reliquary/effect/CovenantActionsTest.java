/*
 * Checks the shared covenant cooldown behind the covenant key. A successful activation stores the
 * cooldown end in PlayerFlags and sets a matching item cooldown. A press during the cooldown only
 * reports the seconds left, rounded up, and leaves the end unchanged. Failed activations set
 * nothing, Life Death ignores the shared cooldown, and advanceCooldown shortens the flag and the
 * item cooldown together.
 */
package com.taldanex.reliquary.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

/** The covenant key runs the worn covenant's action on the server and starts the shared cooldown. */
class CovenantActionsTest extends ReliquaryTestHost {

    /**
     * The action runs during the server tick that follows the press.
     */
    private void pressKey() {
        KeyMapping.ALL.get(0).press();
        server.tick();
    }

    private long now() {
        return level.m_46467_();
    }

    private String lastMessage() {
        return player.messages.get(player.messages.size() - 1).text().getString();
    }

    private int itemCooldown(Item item) {
        return player.m_36335_().remaining(item);
    }

    @Test
    void keyActivatesCovenantThenSecondPressShowsCooldownSecondsLeft() {
        setFlag(PlayerFlags.ANGEL);
        wearCovenant(TaldanexReliquary.DIVINE_INTERVENTION);
        tick(1);
        long pressedAt = now();
        pressKey();
        // A successful press sets the end 400 ticks after the press; the item cooldown is only
        // checked as being over 390.
        assertEquals(pressedAt + 400, PlayerFlags.oathCooldownUntil(player));
        assertTrue(itemCooldown(TaldanexReliquary.DIVINE_INTERVENTION.get()) > 390);
        assertTrue(player.messages.isEmpty());

        tick(9);
        // About 390 ticks remain, 19.5 s, which rounds up to 20.
        pressKey();
        assertEquals("The covenant is recovering: 20 s left.", lastMessage());
        assertEquals(pressedAt + 400, PlayerFlags.oathCooldownUntil(player));

        // Seconds left round up: 21 ticks show 2 s, 20 ticks and 1 tick show 1 s.
        for (int[] ticksAndSeconds : new int[][] { { 21, 2 }, { 20, 1 }, { 1, 1 } }) {
            // Each case sets the remaining ticks exactly before the press.
            PlayerFlags.setOathCooldownUntil(player, now() + ticksAndSeconds[0]);
            pressKey();
            assertEquals("The covenant is recovering: " + ticksAndSeconds[1] + " s left.", lastMessage());
        }
    }

    @Test
    void failedActivationStartsNoCooldownAndLifeDeathIgnoresTheSharedOne() {
        setFlag(PlayerFlags.ANGEL);
        wearCovenant(TaldanexReliquary.SACRED_VERDICT);
        tick(1);
        pressKey();
        // With no target the action fails: there is no shared or item cooldown, only the message.
        assertEquals(0L, PlayerFlags.oathCooldownUntil(player));
        assertEquals(0, itemCooldown(TaldanexReliquary.SACRED_VERDICT.get()));
        assertEquals("No target to judge.", lastMessage());

        wearCovenant(TaldanexReliquary.LIFE_DEATH);
        // Life Death activates even though 400 ticks of shared cooldown remain; it sends no
        // message and gets no item cooldown.
        PlayerFlags.setOathCooldownUntil(player, now() + 400);
        int messages = player.messages.size();
        pressKey();
        assertTrue(PlayerFlags.isDeathForm(player));
        assertEquals(messages, player.messages.size());
        assertEquals(0, itemCooldown(TaldanexReliquary.LIFE_DEATH.get()));
    }

    @Test
    void advanceCooldownTakesTheLargerOfFractionAndMinimumAndStopsAtZero() {
        setFlag(PlayerFlags.ANGEL);
        wearCovenant(TaldanexReliquary.DIVINE_INTERVENTION);
        tick(1);
        Item item = TaldanexReliquary.DIVINE_INTERVENTION.get();
        PlayerFlags.setOathCooldownUntil(player, now() + 300);
        // The fraction is taken of the full 400-tick cooldown, not of the 300 left. 0.25 × 400 =
        // 100 beats the 20 minimum, leaving 200.
        CovenantActions.advanceCooldown(player, 0.25D, 20);
        assertEquals(now() + 200, PlayerFlags.oathCooldownUntil(player));
        assertEquals(200, itemCooldown(item));
        // 0.01 × 400 = 4 is below the minimum, so 20 is taken: 200 - 20 = 180.
        CovenantActions.advanceCooldown(player, 0.01D, 20);
        assertEquals(now() + 180, PlayerFlags.oathCooldownUntil(player));

        PlayerFlags.setOathCooldownUntil(player, now() + 10);
        // Advancing past the end stops at now: 10 left minus 100 gives 0, and the item cooldown is
        // cleared too.
        CovenantActions.advanceCooldown(player, 0.25D, 20);
        assertEquals(now(), PlayerFlags.oathCooldownUntil(player));
        assertFalse(CovenantActions.hasActiveCooldown(player));
        assertEquals(0, itemCooldown(item));
    }
}
