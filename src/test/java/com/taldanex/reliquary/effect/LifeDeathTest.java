/*
 * Covers the Life/Death covenant from start to finish. It enters death form by the action key or
 * by a lethal hit, then checks the opening guard, the growing outgoing damage multiplier, weighted
 * kill counting, and revival or a fatal failure when the timer runs out. It also checks the
 * cooldown that follows and the HUD title and screen edge. Config values are set through the
 * ReliquaryConfig SPEC map before each scenario. A lowest-priority death listener records the
 * m_19385_ string of the last death, so a fatal expiry can be told apart from an ordinary mob
 * kill.
 */
package com.taldanex.reliquary.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.client.LifeDeathScreenOverlay;
import com.taldanex.reliquary.config.ReliquaryConfig;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Curios;

/** Life/Death: death form, guard, multiplier, kill weights, revive or fatal expiry, cooldown, HUD. */
class LifeDeathTest extends ReliquaryTestHost {
    /**
     * Static because the listener that writes it is registered from a static method and outlives
     * any single test.
     */
    private static String lastDeath;

    @BeforeAll
    static void recordDeaths() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class,
                event -> lastDeath = event.getSource().m_19385_());
    }

    /**
     * Casting to ConfigValue<Object> lets one helper set integers, doubles, booleans and lists
     * alike.
     */
    private static void set(String key, Object value) {
        @SuppressWarnings("unchecked")
        var config = (net.minecraftforge.common.ForgeConfigSpec.ConfigValue<Object>) ReliquaryConfig.SPEC.values().get(key);
        config.set(value);
    }

    /**
     * Hits by the player use a player-attack source and all other hits use a mob-attack source
     * from by. The guard, the multiplier and kill counting depend on which one is used.
     */
    private void hit(LivingEntity target, LivingEntity by, float amount) {
        target.m_6469_(by == player ? level.m_269111_().playerAttack(player) : level.m_269111_().mobAttack(by), amount);
    }

    /**
     * Renders one frame into a 320 by 240 GuiGraphics and counts the draws whose colorTo, with the
     * top byte masked off, equals the edge colour 0x7A1010.
     */
    private int edgeDraws() {
        GuiGraphics graphics = new GuiGraphics(320, 240);
        Minecraft.m_91087_().render(graphics, 0.0F);
        return (int) graphics.draws.stream().filter(d -> (d.colorTo() & 0xFFFFFF) == 0x7A1010).count();
    }

    private WitherBoss wither() {
        WitherBoss boss = new WitherBoss(level);
        level.m_7967_(boss);
        return boss;
    }

    @Test
    void actionKeyEntersDeathFormAndKillQuotaRevivesAtTheEnd() {
        set("life_death.death_form_seconds", 3);
        set("life_death.revive_kill_required", 7);
        set("life_death.kill_weights", List.of("minecraft:zombie=2"));
        // Uses a three-second death form, a quota of 7, and a weight of 2 for each zombie.
        assertTrue(wearCovenant(TaldanexReliquary.LIFE_DEATH));
        tick(1);
        Monster zombie = zombie(2, 0, 0);
        // Health 6 and an active effect let the test show that death form restores 20 health and
        // clears every effect.
        player.m_21153_(6.0F);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 1));

        KeyMapping.ALL.get(0).press();
        server.tick();
        assertTrue(PlayerFlags.isDeathForm(player));
        assertEquals(20.0F, player.m_21223_());
        assertTrue(player.m_21220_().isEmpty());
        assertTrue(LifeDeath.displayDeathForm(Curios.handler(player).getCurios().get("covenant")
                .getStacks().getStackInSlot(0), null));
        assertTrue(LifeDeath.hudVisible(player));
        assertEquals("Death Form: 3 s, kills 0/7", LifeDeath.hudTitle(player));
        assertTrue(edgeDraws() > 0);

        // A 10 damage mob hit inside the first two seconds is fully blocked. After 19 more ticks
        // one whole second has passed, so the player's 10 damage is raised by 5 percent to 10.5.
        hit(player, zombie, 10.0F);
        assertEquals(20.0F, player.m_21223_(), "guarded for 2 s");
        tick(19);
        hit(zombie, player, 10.0F);
        assertEquals(20.0F - 10.5F, zombie.m_21223_(), 1.0E-4F, "x1.05 after 1 s");
        // Another 20 ticks end the guard, so 5 damage lands and leaves 15.
        tick(20);
        hit(player, zombie, 5.0F);
        assertEquals(15.0F, player.m_21223_(), "guard over");

        // The zombie kill is worth 2 and the wither 5, for 7 in total. This meets the quota, but
        // death form keeps running until the 3 seconds are out.
        hit(zombie, player, 100.0F);
        hit(wither(), player, 1000.0F);
        assertEquals(7, PlayerFlags.deathFormKillWeight(player));
        assertEquals("Death Form: 1 s, kills 7/7", LifeDeath.hudTitle(player));
        tick(19);
        assertTrue(PlayerFlags.isDeathForm(player), "the quota alone does not end death form");

        tick(2);
        assertFalse(PlayerFlags.isDeathForm(player));
        assertEquals(20.0F, player.m_21223_());
        // After the revive, the cooldown end is 1200 ticks, shown as 60 s, past the asserted tick
        // 61, and the edge is no longer drawn.
        assertEquals(61 + 1200, PlayerFlags.lifeDeathCooldownUntil(player));
        assertEquals("Life/Death cooldown: 60 s", LifeDeath.hudTitle(player));
        assertEquals(0, edgeDraws());
    }

    @Test
    void lethalHitEntersDeathFormAndAnUnmetQuotaKillsWithCooldownFromRespawn() {
        set("life_death.death_form_seconds", 2);
        wearCovenant(TaldanexReliquary.LIFE_DEATH);
        tick(1);
        Monster zombie = zombie(2, 0, 0);
        // A 100 damage hit that would kill instead starts death form at full health.
        hit(player, zombie, 100.0F);
        assertTrue(PlayerFlags.isDeathForm(player));
        assertEquals(20.0F, player.m_21223_());
        assertFalse(player.isDead());

        // After 41 ticks the 2-second form expires with the quota unmet. The player dies with the
        // failure message id, and no cooldown is set until respawn.
        tick(41);
        assertTrue(player.isDead());
        assertEquals("taldanex-reliquary.life_death_failure", lastDeath);
        assertFalse(PlayerFlags.isDeathForm(player));
        assertEquals(0L, PlayerFlags.lifeDeathCooldownUntil(player), "cooldown waits for the respawn");
        assertFalse(LifeDeath.hudVisible(player));

        tick(25);
        // On respawn the cooldown starts 1200 ticks from now. While it runs, the key only reports
        // the time left, and a lethal hit kills normally with the mob id.
        server.respawn(player);
        assertEquals(level.m_46467_() + 1200, PlayerFlags.lifeDeathCooldownUntil(player));
        KeyMapping.ALL.get(0).press();
        server.tick();
        assertEquals("The covenant is recovering: 60 s left.",
                player.messages.get(player.messages.size() - 1).text().getString());
        assertFalse(PlayerFlags.isDeathForm(player));
        lastDeath = null;
        hit(player, zombie, 100.0F);
        assertTrue(player.isDead(), "no second death form while cooling down");
        assertEquals("mob", lastDeath);
    }

    @Test
    void unequippingInDeathFormForcesTheFatalExpiry() {
        wearCovenant(TaldanexReliquary.LIFE_DEATH);
        tick(1);
        // perform runs the same action as the key, and a second call while in death form only
        // sends a message.
        CovenantActions.perform(player);
        assertTrue(PlayerFlags.isDeathForm(player));
        CovenantActions.perform(player);
        assertEquals("You are already in Death Form.",
                player.messages.get(player.messages.size() - 1).text().getString());

        // Removing the covenant from its slot during death form kills at once with the failure id.
        // The cooldown again starts at respawn.
        Curios.unequip(player, "covenant", 0);
        assertTrue(player.isDead());
        assertEquals("taldanex-reliquary.life_death_failure", lastDeath);
        assertFalse(LifeDeath.hudVisible(player));
        server.respawn(player);
        assertEquals(level.m_46467_() + 1200, PlayerFlags.lifeDeathCooldownUntil(player));
    }

    @Test
    void reconnectRestoresTheBarAndFinishesAPendingCooldownAndTheSwitchTurnsItOff() {
        wearCovenant(TaldanexReliquary.LIFE_DEATH);
        tick(1);
        // Leaving hides the HUD and rejoining restores it. After an unequip, a logout and three
        // ticks away, rejoining sets the cooldown 1200 ticks past the current tick.
        LifeDeath.activate(player);
        server.removePlayer(player);
        assertFalse(LifeDeath.hudVisible(player));
        server.addPlayer(player);
        assertTrue(LifeDeath.hudVisible(player));
        Curios.unequip(player, "covenant", 0);
        server.removePlayer(player);
        tick(3);
        server.addPlayer(player);
        assertEquals(level.m_46467_() + 1200, PlayerFlags.lifeDeathCooldownUntil(player));

        server.respawn(player);
        wearCovenant(TaldanexReliquary.LIFE_DEATH);
        PlayerFlags.setLifeDeathCooldownUntil(player, 0L);
        set("life_death.enabled", false);
        player.f_19802_ = 0;
        hit(player, zombie(2, 0, 0), 100.0F);
        assertTrue(player.isDead(), "disabled relic does not save");
    }

    @Test
    void killWeightsReadConfigLinesAndBossTagsCountOncePerTickAndCapAtTheQuota() {
        set("life_death.revive_kill_required", 5);
        set("life_death.kill_weights", List.of("minecraft:zombie=x", "minecraft:zombie=0"));
        // The first kill_weights line has a weight that is not a number and is skipped. The second
        // gives 0, which counts as 1. The quota is 5.
        wearCovenant(TaldanexReliquary.LIFE_DEATH);
        tick(1);
        Monster zombie = zombie(2, 0, 0);
        // A kill made before activation adds nothing.
        hit(zombie, player, 100.0F);
        assertEquals(0, PlayerFlags.deathFormKillWeight(player), "kills outside death form");

        LifeDeath.activate(player);
        zombie = zombie(2, 0, 0);
        hit(zombie, player, 100.0F);
        // Calling onKill again for the same zombie in the same tick, or for the player, adds
        // nothing beyond the 1.
        LifeDeath.onKill(player, zombie);
        LifeDeath.onKill(player, player);
        assertEquals(1, PlayerFlags.deathFormKillWeight(player), "bad line skipped, 0 raised to 1, once");
        // The wither's boss weight of 5 on top of 1 is capped at the quota of 5.
        hit(wither(), player, 1000.0F);
        assertEquals(5, PlayerFlags.deathFormKillWeight(player), "1 + boss 5 capped at 5");
    }

    @Test
    void damageMultiplierGrowsPerSecondUpToTheCapAndTheEdgePulsesOnlyWhenShort() {
        set("life_death.damage_step_percent", 25.0);
        set("life_death.damage_cap", 2.0);
        wearCovenant(TaldanexReliquary.LIFE_DEATH);
        tick(1);
        assertEquals(1.0F, LifeDeath.outgoingMultiplier(player), "not in death form");
        LifeDeath.activate(player);
        // At 25 percent per whole second, 40 ticks give 1 + 2 × 0.25 = 1.5, and 10 ticks more
        // still give 1.5. At 120 ticks, 6 seconds, the value of 2.5 is capped at 2.0, and a cap of
        // 0 removes the limit so 2.5 is returned.
        tick(40);
        assertEquals(1.5F, LifeDeath.outgoingMultiplier(player), 1.0E-5F);
        tick(10);
        assertEquals(1.5F, LifeDeath.outgoingMultiplier(player), 1.0E-5F, "whole-second steps");
        tick(70);
        assertEquals(2.0F, LifeDeath.outgoingMultiplier(player), 1.0E-5F);
        set("life_death.damage_cap", 0.0);
        assertEquals(2.5F, LifeDeath.outgoingMultiplier(player), 1.0E-5F);

        // These fixed inputs pin the output of edgeAlpha: 40 in the first and third cases, 52 only
        // for 100 with 9 of 10, and 0 when the second argument is 0.
        assertEquals(40, LifeDeathScreenOverlay.edgeAlpha(true, 101, 0, 10, 4.5F));
        assertEquals(52, LifeDeathScreenOverlay.edgeAlpha(true, 100, 9, 10, 4.5F));
        assertEquals(40, LifeDeathScreenOverlay.edgeAlpha(true, 100, 10, 10, 4.5F));
        assertEquals(0, LifeDeathScreenOverlay.edgeAlpha(true, 0, 0, 10, 4.5F));
    }
}
