/*
 * Decides which covenant item a player has equipped and runs that item's active ability. It also
 * keeps one shared oath cooldown in PlayerFlags and a matching cooldown on the equipped item. A
 * call to perform finds the first equipped kind through the Curios inventory, checks the shared
 * cooldown, dispatches to the kind's handler and, on success, starts the cooldown for that kind.
 * Other methods clear per-kind state on unequip, run per-tick handlers, shorten a running cooldown
 * and build the argument arrays for each kind's tooltip lines.
 */
package com.taldanex.reliquary.effect;

import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.item.CovenantItem;
import com.taldanex.reliquary.item.ReliquaryTooltips;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public final class CovenantActions {
  private CovenantActions() {
  }

  /**
   * Does nothing when no covenant is equipped. LIFE_DEATH skips the cooldown check here, and since
   * cooldownTicks gives it 0, a successful activation never starts a cooldown for it either.
   */
  public static void perform(ServerPlayer player) {
    KindState state = current(player);
    if (state == null) {
      return;
    }

    // Current world time in ticks, the same clock that the stored cooldown end tick is compared
    // against.
    long now = player.m_284548_().m_46467_();
    long until = PlayerFlags.oathCooldownUntil(player);
    // Shows the wait in seconds rounded up: 21 ticks left gives (21 + 19) / 20 = 2 seconds, and 1
    // tick left gives 1.
    if (until > now && state.kind() != CovenantItem.Kind.LIFE_DEATH) {
      // remaining ticks rounded up to whole seconds
      player.m_5661_(Component.m_237110_(
              "item.taldanex-reliquary.covenant.fail.cooldown", Math.max(1L, (until - now + 19L) / 20L)),
          true);
      return;
    }

    boolean success = switch (state.kind()) {
      case LIFE_DEATH -> LifeDeath.activate(player);
      case DIVINE_INTERVENTION -> DivineIntervention.activate(player);
      case SACRED_VERDICT -> SacredVerdict.activate(player);
      case BLOOD_DEBT_ALTAR -> BloodDebtAltar.activate(player);
      case HEX_SEAL -> HexSeal.activate(player);
    };

    // A failed activation leaves any existing cooldown as it is. Only a success with a positive
    // length writes a new end tick, and the same length is also set on the equipped stack's item.
    if (success) {
      int cooldown = cooldownTicks(state.kind());
      if (cooldown > 0) {
        PlayerFlags.setOathCooldownUntil(player, now + cooldown);
        player.m_36335_().m_41524_(state.stack().m_41720_(), cooldown);
      }
    }
  }

  public static void tickPlayer(ServerPlayer player) {
    LifeDeath.tickPlayer(player);
    BloodDebtAltar.tickPlayer(player);
  }

  /**
   * The shared cooldown is reset to 0 after the per-kind cleanup, including for kinds that have no
   * cleanup of their own, so unequipping always clears a running oath cooldown.
   */
  public static void onUnequip(ServerPlayer player, CovenantItem.Kind kind) {
    switch (kind) {
      case LIFE_DEATH -> LifeDeath.onUnequip(player);
      case DIVINE_INTERVENTION -> DivineIntervention.forget(player);
      case BLOOD_DEBT_ALTAR -> BloodDebtAltar.onDeathOrUnequip(player);
      default -> {
      }
    }
    PlayerFlags.setOathCooldownUntil(player, 0L);
  }

  public static boolean hasActiveCooldown(ServerPlayer player) {
    // Treats a null player as having no cooldown. The end tick is exclusive, so an end equal to
    // the current tick counts as expired.
    return player != null && PlayerFlags.oathCooldownUntil(player) > player.m_284548_().m_46467_();
  }

  /**
   * Shortens a running cooldown by a fraction of the kind's full cooldown, but by at least
   * minTicks. For example, a full cooldown of 600, a fraction of 0.1 and minTicks of 20 give
   * ceil(60) = 60. With 300 ticks left, 240 remain. A negative fraction counts as 0, so only
   * minTicks applies.
   */
  public static void advanceCooldown(ServerPlayer player, double fraction, int minTicks) {
    if (!hasActiveCooldown(player)) {
      return;
    }
    KindState state = current(player);
    // LIFE_DEATH is excluded here, just as it is excluded from the cooldown check in perform.
    if (state == null || state.kind() == CovenantItem.Kind.LIFE_DEATH) {
      return;
    }

    long now = player.m_284548_().m_46467_();
    long remaining = PlayerFlags.oathCooldownUntil(player) - now;
    long advanced = Math.max(minTicks, (long) Math.ceil(cooldownTicks(state.kind()) * Math.max(0.0D, fraction)));
    // Clamped at 0, so the new end tick can be no earlier than now, which hasActiveCooldown then
    // reads as finished. The item cooldown is set to the same remaining count.
    long next = Math.max(0L, remaining - advanced);
    PlayerFlags.setOathCooldownUntil(player, now + next);
    player.m_36335_().m_41524_(state.stack().m_41720_(), (int) next);
  }

  /**
   * Returns the format arguments for one tooltip line of a kind. Any line index not listed gets an
   * empty array. Tick values are turned into seconds with integer division, so 50 ticks shows as
   * 2. The exception is the blood debt defer time, which divides by 20.0 and shows 2.5.
   */
  public static Object[] tooltipArguments(CovenantItem.Kind kind, int lineIndex) {
    return switch (kind) {
      case LIFE_DEATH -> switch (lineIndex) {
        case 2 -> new Object[] {
            ReliquaryConfig.lifeDeathDeathFormSeconds(),
            ReliquaryTooltipsNumber.of(ReliquaryConfig.lifeDeathDamageBase()),
            ReliquaryTooltipsNumber.exact(ReliquaryConfig.lifeDeathDamageStepPercent() / 100.0D),
            ReliquaryTooltipsNumber.of(ReliquaryConfig.lifeDeathDamageCap()) };
        case 3 -> new Object[] {
            ReliquaryConfig.lifeDeathMoveSpeedPercent(),
            ReliquaryConfig.lifeDeathAttackSpeedPercent() };
        case 4 -> new Object[] { ReliquaryConfig.lifeDeathReviveKillRequired() };
        case 5 -> new Object[] { ReliquaryConfig.lifeDeathCooldownSeconds() };
        default -> new Object[0];
      };
      case DIVINE_INTERVENTION -> switch (lineIndex) {
        case 1 -> new Object[] { ReliquaryTooltipsNumber.of(ReliquaryConfig.divineInterventionReflectPercent()) };
        case 2 -> new Object[] {
            ReliquaryTooltipsNumber.of(ReliquaryConfig.divineInterventionBarrierDistance()),
            ReliquaryConfig.divineInterventionBarrierTicks() / 20,
            ReliquaryTooltipsNumber.of(ReliquaryConfig.divineInterventionBarrierWidth()),
            ReliquaryTooltipsNumber.of(ReliquaryConfig.divineInterventionBarrierHeight()) };
        case 3 -> new Object[] { ReliquaryTooltipsNumber.of(ReliquaryConfig.divineInterventionProjectileDamagePercent()) };
        case 4 -> new Object[] { ReliquaryConfig.divineInterventionCooldownSeconds() };
        default -> new Object[0];
      };
      case SACRED_VERDICT -> switch (lineIndex) {
        case 1 -> new Object[] {
            ReliquaryTooltipsNumber.of(ReliquaryConfig.sacredVerdictProcChancePercent()),
            ReliquaryConfig.sacredVerdictProcTicks() / 20 };
        case 2 -> new Object[] {
            ReliquaryTooltipsNumber.of(ReliquaryConfig.sacredVerdictBonusDamagePercent()),
            ReliquaryTooltipsNumber.of(ReliquaryConfig.sacredVerdictBonusPlayerHealthPercent()) };
        case 3 -> new Object[] {
            ReliquaryTooltipsNumber.of(ReliquaryConfig.sacredVerdictCastRadius()),
            ReliquaryTooltipsNumber.of(ReliquaryConfig.sacredVerdictCastDamage()),
            ReliquaryConfig.sacredVerdictCastMarkTicks() / 20 };
        case 4 -> new Object[] { ReliquaryConfig.sacredVerdictCooldownSeconds() };
        default -> new Object[0];
      };
      case BLOOD_DEBT_ALTAR -> switch (lineIndex) {
        case 1 -> new Object[] {
            ReliquaryTooltipsNumber.of(ReliquaryConfig.bloodDebtReductionPercent()),
            ReliquaryTooltipsNumber.of(ReliquaryConfig.bloodDebtDeferTicks() / 20.0D),
            ReliquaryTooltipsNumber.of(ReliquaryConfig.bloodDebtMinDeferredDamage()) };
        case 2 -> new Object[] {
            ReliquaryTooltipsNumber.of(ReliquaryConfig.bloodDebtActiveAbsorbPercent()),
            ReliquaryTooltipsNumber.of(ReliquaryConfig.bloodDebtCapMaxHealthPercent()) };
        case 4 -> new Object[] { ReliquaryTooltipsNumber.of(ReliquaryConfig.bloodDebtKillReduceSeconds()) };
        case 5 -> new Object[] { ReliquaryConfig.bloodDebtCooldownSeconds() };
        default -> new Object[0];
      };
      case HEX_SEAL -> switch (lineIndex) {
        case 1 -> new Object[] {
            ReliquaryTooltipsNumber.of(ReliquaryConfig.hexSealProcChancePercent()),
            ReliquaryConfig.hexSealProcTicks() / 20 };
        case 2 -> new Object[] {
            ReliquaryTooltipsNumber.of(ReliquaryConfig.hexSealCastAngleDegrees()),
            ReliquaryTooltipsNumber.of(ReliquaryConfig.hexSealCastRange()),
            ReliquaryConfig.hexSealCastTicks() / 20 };
        case 3 -> new Object[] {
            ReliquaryTooltipsNumber.of(ReliquaryConfig.hexSealDamageTakenPercent()),
            ReliquaryTooltipsNumber.of(ReliquaryConfig.hexSealTransferPercent()),
            ReliquaryTooltipsNumber.of(ReliquaryConfig.hexSealTransferRadius()) };
        case 4 -> new Object[] { ReliquaryTooltipsNumber.of(ReliquaryConfig.hexSealSpreadRadius()) };
        case 5 -> new Object[] { ReliquaryConfig.hexSealCooldownSeconds() };
        default -> new Object[0];
      };
    };
  }

  /**
   * Full cooldown length in ticks per kind. It is 0 for LIFE_DEATH, which stops perform from ever
   * starting its cooldown.
   */
  private static int cooldownTicks(CovenantItem.Kind kind) {
    return switch (kind) {
      case LIFE_DEATH -> 0;
      case DIVINE_INTERVENTION -> ReliquaryConfig.divineInterventionCooldownTicks();
      case SACRED_VERDICT -> ReliquaryConfig.sacredVerdictCooldownTicks();
      case BLOOD_DEBT_ALTAR -> ReliquaryConfig.bloodDebtCooldownTicks();
      case HEX_SEAL -> ReliquaryConfig.hexSealCooldownTicks();
    };
  }

  /**
   * Checks kinds in enum declaration order and returns the first one that has an equipped stack,
   * so when several covenants are worn, the earliest declared kind wins. Returns null when the
   * player has no Curios inventory or none of the items is equipped.
   */
  private static KindState current(ServerPlayer player) {
    ICuriosItemHandler handler = CuriosApi.getCuriosInventory(player).orElse(null);
    if (handler == null) {
      return null;
    }
    for (CovenantItem.Kind kind : CovenantItem.Kind.values()) {
      ItemStack stack = findEquipped(handler, kind.item());
      if (!stack.m_41619_()) {
        return new KindState(kind, stack);
      }
    }
    return null;
  }

  /**
   * Scans every curio slot type and each of its slot indices. Returns the first stack of the given
   * item, or the shared empty stack when there is none.
   */
  private static ItemStack findEquipped(ICuriosItemHandler handler, Item item) {
    for (Map.Entry<String, ICurioStacksHandler> entry : handler.getCurios().entrySet()) {
      for (int index = 0; index < entry.getValue().getSlots(); index++) {
        ItemStack stack = entry.getValue().getStacks().getStackInSlot(index);
        if (stack.m_150930_(item)) {
          return stack;
        }
      }
    }
    return ItemStack.f_41583_;
  }

  /**
   * Pairs the chosen kind with the stack that was found, so perform can set the cooldown on that
   * stack's item.
   */
  private record KindState(CovenantItem.Kind kind, ItemStack stack) {
  }

  /**
   * Thin wrapper that keeps the number formatting calls in tooltipArguments short by passing
   * values straight to ReliquaryTooltips.
   */
  private static final class ReliquaryTooltipsNumber {
    private static Object of(double value) {
      return ReliquaryTooltips.number(value);
    }

    private static Object exact(double value) {
      return ReliquaryTooltips.exactNumber(value);
    }
  }
}
