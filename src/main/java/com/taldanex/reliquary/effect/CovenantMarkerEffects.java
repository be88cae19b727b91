/*
 * Keeps a status effect on an entity in step with a stored end tick, removes it, and finds living
 * entities by UUID in every level of a server. The effect is reapplied only when the running
 * instance no longer matches the wanted duration and settings.
 */
package com.taldanex.reliquary.effect;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CovenantMarkerEffects {
  /**
   * Lets a running effect whose duration is off by at most this many ticks stay as it is, instead
   * of being reapplied.
   */
  private static final int DURATION_TOLERANCE_TICKS = 1;

  private CovenantMarkerEffects() {
  }

  public static void mirror(LivingEntity target, MobEffect effect, long untilTick) {
    if (target == null || effect == null || !target.m_6084_()) {
      return;
    }
    long now = target.m_9236_().m_46467_();
    // Ticks left until the end tick, kept between 1 and Integer.MAX_VALUE. An end of 1000 at tick
    // 990 gives 10, and an end that has already passed still gives 1.
    int remaining = (int) Math.min(Integer.MAX_VALUE, Math.max(1L, untilTick - now));
    MobEffectInstance current = target.m_21124_(effect);
    // Skips reapplying when the running instance already has amplifier 0, the same flags the new
    // instance would get, and a duration within tolerance, for example 9 left against a wanted 10.
    if (current != null && current.m_19564_() == 0 && !current.m_19571_()
        && current.m_19572_() && current.m_19575_()
        && Math.abs(current.m_19557_() - remaining) <= DURATION_TOLERANCE_TICKS) {
      return;
    }
    // The old instance is removed first so that the new one fully replaces it, even when the new
    // duration is shorter.
    if (current != null) {
      target.m_21195_(effect);
    }
    target.m_7292_(new MobEffectInstance(effect, remaining, 0, false, true, true));
  }

  public static void remove(LivingEntity target, MobEffect effect) {
    if (target != null && effect != null && target.m_21023_(effect)) {
      target.m_21195_(effect);
    }
  }

  /**
   * Returns the first living entity with this UUID, checking levels in server order. A matching
   * entity that is not living is passed over, and the search goes on to the next level. Returns
   * null when no living entity is found.
   */
  public static LivingEntity findEntity(MinecraftServer server, UUID id) {
    if (server == null || id == null) {
      return null;
    }
    for (ServerLevel level : server.m_129785_()) {
      Entity entity = level.m_8791_(id);
      if (entity instanceof LivingEntity living) {
        return living;
      }
    }
    return null;
  }
}
