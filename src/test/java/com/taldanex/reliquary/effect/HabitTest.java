/*
 * Checks that hits taken while wearing the Habit charm shorten covenant cooldowns stored in
 * PlayerFlags. The first test starts the Divine Intervention cooldown through the first key
 * mapping and reads the stored end tick after each hit. The second sets the Life/Death end tick
 * directly and sets the charge percent to zero, so only the minimum shortening can apply.
 */
package com.taldanex.reliquary.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taldanex.reliquary.ReliquaryTestHost;
import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.Test;

/** Hits taken by a Habit wearer advance the cooling covenant cooldowns, throttled, never by self-damage. */
class HabitTest extends ReliquaryTestHost {

    /**
     * Every call uses a mob-attack source from the given zombie, so the hit comes from a monster
     * and not from the player. f_19802_ is zeroed first so that each call starts from the same
     * state.
     */
    private void hitBy(Monster zombie) {
        player.f_19802_ = 0;
        player.m_6469_(level.m_269111_().mobAttack(zombie), 1.0F);
    }

    @Test
    void zombieHitAdvancesSharedCooldownOncePerIntervalButSacrificeDoesNot() {
        setFlag(PlayerFlags.ANGEL);
        wearCovenant(TaldanexReliquary.DIVINE_INTERVENTION);
        wear("charm", TaldanexReliquary.HABIT);
        Monster zombie = zombie(2, 0, 0);
        tick(1);
        // The key press followed by one server tick casts the covenant, which stores the cooldown
        // end tick that is read next.
        KeyMapping.ALL.get(0).press();
        server.tick();
        long until = PlayerFlags.oathCooldownUntil(player);

        hitBy(zombie);
        // The first hit moves the end 100 ticks earlier. A second hit 39 ticks later leaves it
        // unchanged, because hits inside the interval are throttled.
        assertEquals(until - 100, PlayerFlags.oathCooldownUntil(player));
        tick(39);
        hitBy(zombie);
        assertEquals(until - 100, PlayerFlags.oathCooldownUntil(player));

        tick(1);
        // The damage source has the type sacrifice, and the player is both of its entities. It
        // must not shorten the cooldown. The zombie hit right after it, 40 ticks past the first
        // hit, takes off another 100.
        DamageSource sacrifice = new DamageSource(new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_268580_,
                TaldanexReliquary.id("sacrifice")), new DamageType("sacrifice", 0.0F)), player, player);
        player.f_19802_ = 0;
        player.m_6469_(sacrifice, 1.0F);
        assertEquals(until - 100, PlayerFlags.oathCooldownUntil(player));
        hitBy(zombie);
        assertEquals(until - 200, PlayerFlags.oathCooldownUntil(player));
    }

    @Test
    void lifeDeathCooldownAdvancesByTheMinimumSecondsWhenTheShareIsSmaller() {
        ((ForgeConfigSpec.ConfigValue<Double>) ReliquaryConfig.SPEC.values().get("habit.charge_percent")).set(0.0D);
        wearCovenant(TaldanexReliquary.LIFE_DEATH);
        wear("charm", TaldanexReliquary.HABIT);
        tick(1);
        long until = level.m_46467_() + 1000;
        PlayerFlags.setLifeDeathCooldownUntil(player, until);
        hitBy(zombie(2, 0, 0));
        assertEquals(until - 30, PlayerFlags.lifeDeathCooldownUntil(player));
    }
}
