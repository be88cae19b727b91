/*
 * Tests the Blood Debt Altar covenant. It converts health into a capped shield and splits each hit
 * into a part taken now and a debt spread over later ticks. The shield is mirrored on the client
 * in ClientBloodDebtState. The debt is paid in order from absorption, the altar shield, soul
 * shield points, capped black heart points and finally health. Kills shorten or erase it, unequip
 * and death drop it, and the unpaid rest can still kill. cfg overrides config values per test; the
 * default assertions show 40 % of a hit deferred over 100 ticks.
 */
package com.taldanex.reliquary.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.client.ClientBloodDebtState;
import com.taldanex.reliquary.config.ReliquaryConfig;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.Test;

import standin.Curios;

/** Blood Debt Altar. */
class BloodDebtAltarTest extends ReliquaryTestHost {

    /**
     * Same lookup as BetrayalTest.set, typed by the argument.
     */
    @SuppressWarnings("unchecked")
    static <T> void cfg(String key, T value) {
        ((ForgeConfigSpec.ConfigValue<T>) ReliquaryConfig.SPEC.values().get(key)).set(value);
    }

    /**
     * Sets the demon flag and puts the altar in the covenant slot, then ticks once so the altar is
     * active before any key press or hit.
     */
    private void equip() {
        setFlag(PlayerFlags.DEMON);
        assertTrue(wearCovenant(TaldanexReliquary.BLOOD_DEBT_ALTAR));
        tick(1);
    }

    /**
     * A plain hit from level.m_269111_().m_269425_(); the tests read how much of it is taken now
     * and how much is deferred.
     */
    private void hit(float amount) {
        player.m_6469_(level.m_269111_().m_269425_(), amount);
    }

    /**
     * Leaves the victim at 0.1 health so one player attack kills it, which the kill-driven debt
     * rules need.
     */
    private <T extends LivingEntity> T killByPlayer(T victim) {
        victim.setPos(1, 0, 0);
        level.m_7967_(victim);
        victim.m_21153_(0.1F);
        player.attack(victim);
        assertTrue(victim.m_21224_());
        return victim;
    }

    @Test
    void keyConvertsHealthHitIsDeferredAndPaidFromShieldShownAsHearts() {
        equip();
        // Presses the first registered key mapping; the next tick runs the conversion.
        KeyMapping.ALL.get(0).press();
        tick(1);
        // 19 health above the floor, half converted: 9.5 shield (cap 10), health 1.
        assertEquals(1.0F, player.m_21223_(), 1e-4);
        assertEquals(9.5, ClientBloodDebtState.shield(), 1e-6);
        player.m_21153_(20.0F);
        // A hit of 10 from a mob at full health: 6 is taken now and 4 deferred, hence 14.
        player.m_6469_(level.m_269111_().mobAttack(zombie(1, 0, 0)), 10.0F);
        assertEquals(14.0F, player.m_21223_(), 1e-4);
        // After 100 ticks the 4 owed has come out of the shield, 9.5 - 4 = 5.5, and health is
        // untouched.
        tick(100);
        assertEquals(14.0F, player.m_21223_(), 1e-4);
        assertEquals(5.5, BloodDebtAltar.shield(player), 1e-4);
        assertEquals(5.5, ClientBloodDebtState.shield(), 1e-4);

        GuiGraphics graphics = new GuiGraphics(320, 240);
        Minecraft.m_91087_().render(graphics, 0.0F);
        // Draws whose g() is 0.92 are taken as the shield hearts. 5.5 points give three icons, the
        // third at a different u than the first two.
        List<GuiGraphics.Draw> hearts = graphics.draws.stream().filter(d -> d.g() == 0.92F).toList();
        assertEquals(List.of(52.0F, 52.0F, 61.0F), hearts.stream().map(GuiGraphics.Draw::u).toList());
    }

    @Test
    void paymentOrderAbsorptionShieldSoulCappedBlackHeartsThenQuietHealth() {
        // A reduction of 100 % defers the whole hit, so nothing is taken now and absorption stays
        // 2 right after the hit.
        cfg("blood_debt_altar.reduction_percent", 100.0);
        cfg("blood_debt_altar.defer_ticks", 2);
        equip();
        player.m_7911_(2.0F);
        BloodDebtAltar.setShield(player, 2.0);
        player.getPersistentData().m_128347_(SoulShield.POINTS, 2.0);
        PlayerFlags.setBlackHeartPoints(player, 10.0); // only 3 hearts (6 points) count
        hit(3.0F);
        assertEquals(2.0F, player.m_6103_());
        // Two defer ticks later the 3 owed is paid: 2 from absorption, then 1 from the altar
        // shield; the soul points are not reached.
        tick(2);
        assertEquals(0.0F, player.m_6103_());
        assertEquals(1.0, BloodDebtAltar.shield(player), 1e-6);
        assertEquals(2.0, SoulShield.points(player), 1e-6);
        tick(10);
        hit(20.0F); // 10 a tick; black hearts give at most their 6 points
        // First tick: shield 1 + soul 2 + black hearts 6 = 9 covers all but 1 of the 10, so health
        // falls to 19. The black heart points are then 0, even though only 6 counted.
        tick(1);
        assertEquals(0.0, BloodDebtAltar.shield(player), 1e-6);
        assertEquals(0.0, ClientBloodDebtState.shield(), 1e-6);
        assertEquals(0.0, SoulShield.points(player), 1e-6);
        assertEquals(0.0, PlayerFlags.blackHeartPoints(player), 1e-6);
        assertEquals(19.0F, player.m_21223_(), 1e-4);
        assertFalse(ClientBloodDebtState.matchesQuietHealthForTest(19.0F)); // the hit's own tick
        // The second 10 finds nothing left and comes from health: 19 - 10 = 9.
        tick(1);
        assertEquals(9.0F, player.m_21223_(), 1e-4);

        // The quiet update (not the hit tick) stops the damage tilt once.
        var local = Minecraft.m_91087_().f_91074_;
        local.m_21153_(9.0F);
        local.f_20916_ = 10;
        Minecraft.m_91087_().tickClient();
        assertEquals(0, local.f_20916_);
        // The first tickClient zeroed f_20916_; this second one leaves the new 10, so the quiet
        // update is used only once.
        local.f_20916_ = 10;
        Minecraft.m_91087_().tickClient();
        assertEquals(10, local.f_20916_);
    }

    @Test
    void smallAndCovenantHitsAreNotDeferred() {
        equip();
        hit(1.0F); // 0.4 deferred is at the 0.5 minimum: the whole hit is taken now
        assertEquals(19.0F, player.m_21223_(), 1e-4);
        assertEquals(0, BloodDebtAltar.segmentCount(player));
        tick(11);
        // A hit of the hex_transfer damage type is taken in full, 19 - 5 = 14, and no segment is
        // created.
        player.m_6469_(level.m_269111_().source(net.minecraft.resources.ResourceKey.m_135785_(
                net.minecraft.core.registries.Registries.f_268580_, TaldanexReliquary.id("hex_transfer")),
                null, null), 5.0F);
        assertEquals(14.0F, player.m_21223_(), 1e-4);
        assertEquals(0, BloodDebtAltar.segmentCount(player));
    }

    @Test
    void activationFillsOnlyUpToTheCapAndReportsFullOrLife() {
        equip();
        BloodDebtAltar.setShield(player, 8.0);
        assertTrue(BloodDebtAltar.activate(player)); // room 2 costs 4 health
        // A room of 2 costs 4 health, two health per shield point, as the conversion of 19 health
        // into 9.5 shield also shows.
        assertEquals(16.0F, player.m_21223_(), 1e-4);
        assertEquals(10.0, BloodDebtAltar.shield(player), 1e-6);
        assertFalse(BloodDebtAltar.activate(player));
        assertEquals(16.0F, player.m_21223_(), 1e-4);
        BloodDebtAltar.setShield(player, 0.0);
        // 1.4 health is too little to convert. Each failure adds its own message: full first, then
        // life.
        player.m_21153_(1.4F);
        assertFalse(BloodDebtAltar.activate(player));
        assertEquals(List.of(
                        Component.m_237115_("item.taldanex-reliquary.blood_debt_altar.fail.full").getString(),
                        Component.m_237115_("item.taldanex-reliquary.blood_debt_altar.fail.life").getString()),
                player.messages.stream().map(m -> m.text().getString()).toList());
    }

    @Test
    void hostileKillShortensDebtLeavingRestUnpaidBossKillErasesItOthersDoNot() {
        equip();
        hit(10.0F); // 4 over 100 ticks
        tick(1);
        killByPlayer(new Monster(EntityType.ZOMBIE, level)); // 99 - 40 ticks left
        // 59 ticks are left after the kill: one segment remains after 58 ticks and is gone after
        // one more.
        tick(58);
        assertEquals(1, BloodDebtAltar.segmentCount(player));
        tick(1);
        assertEquals(0, BloodDebtAltar.segmentCount(player));
        // 6 is taken now, then 0.04 a tick (4 / 100) for the 60 ticks that ran. The 1.6 cut off by
        // the kill is never paid.
        assertEquals(20.0F - 6.0F - 60 * 0.04F, player.m_21223_(), 1e-3);

        hit(10.0F);
        // The pig's kill leaves all 4 pending, since only hostile kills shorten the debt.
        killByPlayer(new Mob(EntityType.PIG, level));
        assertEquals(4.0, BloodDebtAltar.pending(player), 1e-6);
        // A boss kill erases the whole debt at once.
        killByPlayer(new WitherBoss(level));
        assertEquals(0, BloodDebtAltar.segmentCount(player));
    }

    @Test
    void clientShieldGoesWithTheAltarAndComesBackWithIt() {
        equip();
        BloodDebtAltar.setShield(player, 4.0);
        // Unequipping zeroes the client mirror, and wearing the altar again brings the 4 back on
        // the client.
        Curios.unequip(player, "covenant", 0);
        assertEquals(0.0, ClientBloodDebtState.shield(), 1e-6);
        assertTrue(wearCovenant(TaldanexReliquary.BLOOD_DEBT_ALTAR));
        assertEquals(4.0, ClientBloodDebtState.shield(), 1e-6);
    }

    @Test
    void unequipAndDeathDropTheDebtAndTheDebtCanKill() {
        equip();
        hit(10.0F);
        Curios.unequip(player, "covenant", 0);
        // Unequip drops the 4 owed, so after 100 ticks health is still 14.
        assertEquals(0, BloodDebtAltar.segmentCount(player));
        tick(100);
        assertEquals(14.0F, player.m_21223_(), 1e-4);

        assertTrue(wearCovenant(TaldanexReliquary.BLOOD_DEBT_ALTAR));
        hit(30.0F); // 18 now kills, 12 deferred
        assertTrue(player.m_21224_());
        // Death clears the segments, so after respawn nothing is owed and health stays 20.
        assertEquals(0, BloodDebtAltar.segmentCount(player));
        server.respawn(player);
        tick(100);
        assertEquals(20.0F, player.m_21223_());

        cfg("blood_debt_altar.defer_ticks", 4);
        player.m_21153_(4.0F);
        hit(5.0F); // 3 now, the 2 owed kills half-way through
        // 4 defer ticks spread the 2 owed at 0.5 a tick, so the 1 health left after the 3 taken
        // now lasts exactly two ticks.
        tick(1);
        assertFalse(player.isDead());
        tick(1);
        assertTrue(player.isDead());
    }
}
