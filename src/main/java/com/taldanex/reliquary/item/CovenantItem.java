/*
 * A curio item whose behaviour is chosen by its Kind. The Kind's Gate decides which player flag
 * equipping requires, its faction colours the text, and its line count drives the shift tooltip.
 * canEquip combines the shared curio check with a rule that only one covenant of any kind is worn
 * across all curio slots. On the server, equipping and unequipping recompute attributes, and
 * unequipping runs the kind's covenant action only when this kind's item is no longer reported as
 * worn. Tooltips show a faction hint while the local player lacks the required flag. Every
 * covenant is kept on death.
 */
package com.taldanex.reliquary.item;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.effect.AttributeManager;
import com.taldanex.reliquary.effect.BloodDebtAltar;
import com.taldanex.reliquary.effect.CovenantActions;
import com.taldanex.reliquary.effect.LifeDeath;
import com.taldanex.reliquary.effect.PlayerFlags;
import com.taldanex.reliquary.text.ReliquaryFaction;
import com.taldanex.reliquary.text.SinTexts;
import com.taldanex.reliquary.util.CurioHelper;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * 契约饰品。
 */
public class CovenantItem extends Item implements ICurioItem {

    /**
     * RGB values. LIFE_COLOR marks the life form; DEATH_COLOR marks the death form and also
     * colours demon flavour lines.
     */
    private static final int LIFE_COLOR = 0xBFE3FF;
    private static final int DEATH_COLOR = 0xC03030;

    /**
     * Fixed per instance. It selects the translation keys, the equip gate, the faction colouring
     * and the shift line count.
     */
    private final Kind kind;

    public CovenantItem(Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public boolean canEquip(SlotContext ctx, ItemStack stack) {
        // NONE passes a null predicate, while ANGEL and DEMON pass the matching PlayerFlags check
        // for the wearer.
        Predicate<LivingEntity> gate = switch (kind.gate()) {
            case NONE -> null;
            case ANGEL -> PlayerFlags::hasAngel;
            case DEMON -> PlayerFlags::isDemon;
        };
        if (!CurioItemSupport.canEquipInto(ctx, stack, "covenant", false, gate, kind.gateReasonKey())) {
            return false;
        }
        // The slot scan runs only after the shared check has accepted the stack.
        return !anotherCovenantEquipped(ctx);
    }

    // 同一实体只允许佩戴一件契约，当前槽位除外
    private static boolean anotherCovenantEquipped(SlotContext ctx) {
        LivingEntity entity = ctx.entity();
        // With no entity or no curios inventory there is nothing to scan, so equipping is not
        // blocked here.
        if (entity == null) {
            return false;
        }
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(entity).orElse(null);
        if (handler == null) {
            return false;
        }
        for (Map.Entry<String, ICurioStacksHandler> entry : handler.getCurios().entrySet()) {
            for (int i = 0; i < entry.getValue().getSlots(); i++) {
                // Skips the target slot itself, matched by slot type and index. For example, with
                // identifier "covenant" and index 0 that slot is ignored, but a covenant in
                // "covenant" slot 1 still blocks.
                if (entry.getKey().equals(ctx.identifier()) && i == ctx.index()) {
                    continue;
                }
                ItemStack inSlot = entry.getValue().getStacks().getStackInSlot(i);
                // Any covenant kind counts, so wearing LIFE_DEATH blocks equipping HEX_SEAL in
                // another slot.
                if (inSlot.m_41720_() instanceof CovenantItem) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<Component> getSlotsTooltip(List<Component> tooltips, ItemStack stack) {
        return CurioItemSupport.keepLines(tooltips);
    }

    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, ItemStack stack) {
        return CurioItemSupport.keepLines(tooltips);
    }

    @Override
    public void onUnequip(SlotContext ctx, ItemStack newStack, ItemStack stack) {
        // Only server players are handled; on the client and for non-player entities this does
        // nothing.
        if (ctx.entity() instanceof ServerPlayer player) {
            // If CurioHelper still reports this kind's item as worn, the unequip action is skipped
            // and only attributes are recomputed.
            if (CurioHelper.wears(player, kind.item())) {
                AttributeManager.apply(player);
                return;
            }
            // The action runs before attributes are recomputed, so the recompute sees whatever
            // state the action changed.
            CovenantActions.onUnequip(player, kind);
            AttributeManager.apply(player);
        }
    }

    @Override
    public void onEquip(SlotContext ctx, ItemStack prevStack, ItemStack stack) {
        if (ctx.entity() instanceof ServerPlayer player) {
            // Equipping runs no covenant actions; it recomputes attributes and shows the altar's kept
            // shield again.
            AttributeManager.apply(player);
            // Only the altar kind needs the extra sync.
            if (kind == Kind.BLOOD_DEBT_ALTAR) {
                BloodDebtAltar.sync(player);
            }
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // desc.1 is treated as the primary line and desc.2 as secondary; this only changes the
        // shade for neutral kinds.
        appendFlavor(tooltip, kind, "desc.1", true);
        appendFlavor(tooltip, kind, "desc.2", false);
        // While locked, the tooltip stops after the flavour lines and the faction hint, hiding the
        // life/death state and the shift lines. LIFE_DEATH has Gate.NONE and so is never locked.
        if (locked(kind)) {
            if (kind.gate() == Gate.ANGEL) {
                ReliquaryTooltips.appendAngelHint(tooltip);
            } else if (kind.gate() == Gate.DEMON) {
                ReliquaryTooltips.appendDemonHint(tooltip);
            }
            return;
        }
        if (kind == Kind.LIFE_DEATH) {
            appendLifeDeathState(stack, tooltip);
        }
        // Without shift held, only one hint line is added and the function lines are skipped.
        if (!ReliquaryTooltips.shiftDown()) {
            tooltip.add(ReliquaryTooltips.shiftHint());
            return;
        }
        // For example, LIFE_DEATH has a count of 5, giving keys
        // item.taldanex-reliquary.life_death.shift.1 through .shift.5, each with that line's
        // arguments from CovenantActions.
        for (int i = 1; i <= kind.functionLineCount(); i++) {
            ReliquaryTooltips.statLine(tooltip, kind.faction(),
                    "item.taldanex-reliquary." + kind.id() + ".shift." + i,
                    CovenantActions.tooltipArguments(kind, i));
        }
    }

    private static void appendFlavor(List<Component> tooltip, Kind kind, String suffix, boolean primary) {
        // For example, HEX_SEAL with "desc.1" gives item.taldanex-reliquary.hex_seal.desc.1.
        String key = "item.taldanex-reliquary." + kind.id() + "." + suffix;
        MutableComponent line = Component.m_237115_(key);
        // Demon kinds use DEATH_COLOR, angel kinds use the angel faction's name colour, and any
        // other faction uses gray for the primary line or dark gray for the secondary one.
        if (kind.faction() == ReliquaryFaction.DEMON) {
            line.m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(DEATH_COLOR)));
        } else if (kind.faction() == ReliquaryFaction.ANGEL) {
            line.m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(ReliquaryFaction.ANGEL.nameColor())));
        } else {
            line.m_130940_(primary ? ChatFormatting.GRAY : ChatFormatting.DARK_GRAY);
        }
        ReliquaryTooltips.add(tooltip, line);
    }

    private static void appendLifeDeathState(ItemStack stack, List<Component> tooltip) {
        // The current and next forms are always opposites: death shows death in red as current and
        // life in light blue as next, and life shows the reverse.
        boolean death = LifeDeath.displayDeathForm(stack, ReliquaryTooltips.localPlayer());
        int currentColor = death ? DEATH_COLOR : LIFE_COLOR;
        int nextColor = death ? LIFE_COLOR : DEATH_COLOR;
        tooltip.add(Component.m_237110_("item.taldanex-reliquary.life_death.state.current",
                        Component.m_237115_(death
                                        ? "item.taldanex-reliquary.life_death.form.death"
                                        : "item.taldanex-reliquary.life_death.form.life")
                                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(currentColor))))
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("item.taldanex-reliquary.life_death.state.next",
                        Component.m_237115_(death
                                        ? "item.taldanex-reliquary.life_death.form.life"
                                        : "item.taldanex-reliquary.life_death.form.death")
                                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(nextColor))))
                .m_130940_(ChatFormatting.GRAY));
    }

    private static boolean locked(Kind kind) {
        // With no local player the item is treated as unlocked, so the full tooltip is built.
        LivingEntity player = ReliquaryTooltips.localPlayer();
        if (player == null) {
            return false;
        }
        return switch (kind.gate()) {
            case NONE -> false;
            case ANGEL -> !PlayerFlags.hasAngel(player);
            case DEMON -> !PlayerFlags.isDemon(player);
        };
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return SinTexts.factionName("item.taldanex-reliquary." + kind.id(), kind.faction());
    }

    @Override
    public ICurio.DropRule getDropRule(SlotContext ctx, DamageSource source, int looting, boolean recentlyHit, ItemStack stack) {
        // Returned regardless of damage source, looting level or recent hit.
        return CurioItemSupport.keepOnDeath();
    }

    /** 契约佩戴门槛. */
    public enum Gate {
        NONE(""),
        ANGEL("item.taldanex-reliquary.angel.required"),
        DEMON("item.taldanex-reliquary.demon.required");

        private final String reasonKey;

        Gate(String reasonKey) {
            this.reasonKey = reasonKey;
        }

        public String reasonKey() {
            return reasonKey;
        }
    }

    /** 五件契约饰品类型。 */
    public enum Kind {
        /**
         * The id forms the translation keys "item.taldanex-reliquary.<id>". The last number is how
         * many shift lines the tooltip shows.
         */
        LIFE_DEATH("life_death", Gate.NONE, ReliquaryFaction.NEUTRAL, 5),
        DIVINE_INTERVENTION("divine_intervention", Gate.ANGEL, ReliquaryFaction.ANGEL, 4),
        SACRED_VERDICT("sacred_verdict", Gate.ANGEL, ReliquaryFaction.ANGEL, 4),
        BLOOD_DEBT_ALTAR("blood_debt_altar", Gate.DEMON, ReliquaryFaction.DEMON, 5),
        HEX_SEAL("hex_seal", Gate.DEMON, ReliquaryFaction.DEMON, 5);

        private final String id;
        private final Gate gate;
        private final ReliquaryFaction faction;
        private final int functionLineCount;

        Kind(String id, Gate gate, ReliquaryFaction faction, int functionLineCount) {
            this.id = id;
            this.gate = gate;
            this.faction = faction;
            this.functionLineCount = functionLineCount;
        }

        public String id() {
            return id;
        }

        public Gate gate() {
            return gate;
        }

        public ReliquaryFaction faction() {
            return faction;
        }

        public int functionLineCount() {
            return functionLineCount;
        }

        public String gateReasonKey() {
            return gate.reasonKey();
        }

        /**
         * Linear search over all kinds by exact id. It returns null for an unknown id, and also
         * for a null id, since equals(null) is false.
         */
        public static Kind byId(String id) {
            for (Kind kind : values()) {
                if (kind.id.equals(id)) {
                    return kind;
                }
            }
            return null;
        }

        /**
         * Resolves the registered item for this kind on each call; onUnequip uses it to check
         * whether a copy is still worn.
         */
        public Item item() {
            return switch (this) {
                case LIFE_DEATH -> TaldanexReliquary.LIFE_DEATH.get();
                case DIVINE_INTERVENTION -> TaldanexReliquary.DIVINE_INTERVENTION.get();
                case SACRED_VERDICT -> TaldanexReliquary.SACRED_VERDICT.get();
                case BLOOD_DEBT_ALTAR -> TaldanexReliquary.BLOOD_DEBT_ALTAR.get();
                case HEX_SEAL -> TaldanexReliquary.HEX_SEAL.get();
            };
        }
    }
}
