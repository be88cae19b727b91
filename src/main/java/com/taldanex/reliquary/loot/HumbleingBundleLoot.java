/*
 * Grants extra loot to players wearing the Humbleing Bundle curio, along two paths that share
 * static per-tick state. For chests, the interact handlers record an OpenWindow per player, and
 * apply() matches later loot rolls in the same tick against it. It rolls a natural bundle and a
 * bonus once per window, and a successful bonus queues runBonusPass, which replays every recorded
 * table into its container. For kills, applyKill records a KillTransaction per victim and tick.
 * The LivingDropsEvent and experience handlers then replay the death table, copy drops that other
 * handlers add, and double experience. The server tick handler clears windows at tick start and
 * prunes old transactions at tick end.
 */
package com.taldanex.reliquary.loot;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.util.CurioHelper;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = TaldanexReliquary.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HumbleingBundleLoot {
    /** Items in this tag are never copied from drops added by other handlers. */
    private static final TagKey<Item> EXTERNAL_COPY_EXCLUDED =
            TagKey.m_203882_(Registries.f_256913_, TaldanexReliquary.id("humbleing_bundle_excluded"));

    /** Replay passes must never recurse into another bonus roll. */
    private static final ThreadLocal<Integer> REPLAY_DEPTH = ThreadLocal.withInitial(() -> 0);

    /**
     * Holds one window per player UUID, replaced by a newer interaction, removed on logout and
     * cleared at the start of every server tick, so a window can only match loot rolled in the
     * tick it was opened.
     */
    private static final Map<UUID, OpenWindow> OPEN_WINDOWS = new HashMap<>();
    /**
     * Entries are keyed by victim UUID and server tick. applyKill keeps the first entry per key,
     * and onServerTick drops keys older than the previous tick.
     */
    private static final Map<KillKey, KillTransaction> KILL_TRANSACTIONS = new HashMap<>();
    /**
     * Keyed by event identity, because the same event object links the HIGHEST-priority capture to
     * the LOWEST-priority copy. The copy handler removes each entry, cancelled or not.
     */
    private static final Map<LivingDropsEvent, DropSnapshot> DROP_SNAPSHOTS = new IdentityHashMap<>();
    /**
     * When null, kills roll the configured chance; otherwise this value replaces the roll. It can
     * only be set through setForcedKillSuccessForTest under the devcheck property.
     */
    private static Boolean forcedKillSuccess;

    private HumbleingBundleLoot() {}

    /**
     * Runs for every generated loot table. Chest tables go to the chest path, and any other table
     * whose context carries LootContextParams.f_81457_ goes to the kill path. Nothing happens when
     * the feature is disabled, during a replay, or when the context has no queried table id.
     */
    public static void apply(LootContext context, ObjectArrayList<ItemStack> generatedLoot) {
        if (REPLAY_DEPTH.get() > 0 || !ReliquaryConfig.enableHumbleingBundle()) return;
        ResourceLocation tableId = context.getQueriedLootTableId();
        if (tableId == null) return;
        if (CovenantAcquisition.isChestTable(tableId)) {
            applyChest(context, generatedLoot);
        } else if (context.m_78936_(LootContextParams.f_81457_)) {
            applyKill(context, generatedLoot);
        }
    }

    /**
     * Proceeds only when the f_81455_ entity is a ServerPlayer that passes the m_5833_ check and
     * whose window matches this roll's tick, dimension, origin and table.
     */
    private static void applyChest(LootContext context, ObjectArrayList<ItemStack> generatedLoot) {
        if (!(context.m_78953_(LootContextParams.f_81455_) instanceof ServerPlayer player)) return;
        if (player.m_5833_()) return;
        OpenWindow window = OPEN_WINDOWS.get(player.m_20148_());
        if (window == null || !window.matches(context)) return;

        // Both flags are set before their chance rolls, so the natural bundle and the bonus are
        // each rolled once per window, even when a window spans several tables. A failed roll
        // still uses up the window.
        boolean firstPhysicalRoll = !window.naturalRolled && !window.bonusRolled;
        boolean naturalGranted = false;
        if (!window.naturalRolled) {
            window.naturalRolled = true;
            // Uses the natural chance; a hit appends one bundle to this roll's own loot.
            if (chance(context.m_230907_(), ReliquaryConfig.humbleingBundleNaturalLootChancePercent())) {
                generatedLoot.add(new ItemStack(TaldanexReliquary.HUMBLEING_BUNDLE.get()));
                naturalGranted = true;
            }
        }

        // The bonus needs the bundle worn and a hit on the extra chance; only then is
        // bonusScheduled set, which runBonusPass checks before doing anything.
        if (!window.bonusRolled) {
            window.bonusRolled = true;
            if (CurioHelper.wears(player, TaldanexReliquary.HUMBLEING_BUNDLE.get())
                    && chance(context.m_230907_(), ReliquaryConfig.humbleingBundleExtraLootChancePercent())) {
                // The replay and the Covenant bonus run once, in a task queued on the server thread.
                window.bonusContext = context;
                window.bonusScheduled = true;
                // The task captures the window object itself, so it still works after OPEN_WINDOWS
                // is cleared at the next tick start.
                player.f_8924_.execute(() -> runBonusPass(player.m_20148_(), window));
            }
        }
        // Logs only from the first matching roll of a window, and only when a bundle was granted
        // or a bonus queued.
        if (firstPhysicalRoll && (naturalGranted || window.bonusScheduled)) {
            TaldanexReliquary.LOGGER.info(
                    "[Taldanex Reliquary] 慈善捆绑包原始开箱：玩家={}、容器={}、表={}、tick={}、本体={}、额外={}",
                    player.m_7755_().getString(),
                    window.containerSummary(),
                    window.tableSummary(),
                    context.m_78952_().m_7654_().m_129921_(),
                    naturalGranted,
                    window.bonusScheduled);
        }
    }

    /**
     * Player victims are skipped, and so is any table other than the victim's m_5743_() table.
     * Credit goes to a ServerPlayer that passes the m_5833_ check and wears the bundle.
     */
    private static void applyKill(LootContext context, ObjectArrayList<ItemStack> generatedLoot) {
        if (!(context.m_78953_(LootContextParams.f_81455_) instanceof LivingEntity victim)
                || victim instanceof ServerPlayer) return;
        // Only the victim's own death table counts as the kill roll.
        ResourceLocation tableId = context.getQueriedLootTableId();
        if (!tableId.equals(victim.m_5743_())) return;
        ServerPlayer player = creditedPlayer(context);
        if (player == null || player.m_5833_()) return;
        if (!CurioHelper.wears(player, TaldanexReliquary.HUMBLEING_BUNDLE.get())) return;

        KillKey key = keyFor(victim);
        // The first qualifying death table per victim and tick wins.
        if (KILL_TRANSACTIONS.containsKey(key)) return;
        // A failed roll is stored too, with success false, so later qualifying tables for the same
        // victim and tick cannot roll again.
        boolean success = forcedKillSuccess != null
                ? forcedKillSuccess
                : chance(context.m_230907_(), ReliquaryConfig.humbleingBundleExtraLootChancePercent());
        // A successful roll keeps its loot context and death table so the drop phase can replay them.
        KILL_TRANSACTIONS.put(key, new KillTransaction(player.m_20148_(), success, success ? context : null,
                success ? tableId : null));
        if (success) {
            TaldanexReliquary.LOGGER.info("[Taldanex Reliquary] 慈善捆绑包击杀触发：玩家={}、目标={}、表={}、tick={}",
                    player.m_7755_().getString(), entityId(victim), tableId, key.tick());
        }
    }

    /** Grants the Covenant bonus from the bundle's bonus pass. */
    public static void grantCovenantBonus(LootContext context) {
        CovenantAcquisition.tryGrantForBonusPass(context);
    }

    /**
     * Gives the bonus pass the same natural-chance roll that applyChest uses, drawn from the
     * random it is passed.
     */
    static boolean naturalBundleRoll(RandomSource random) {
        return chance(random, ReliquaryConfig.humbleingBundleNaturalLootChancePercent());
    }

    /**
     * onServerStopped also calls this, so no window, transaction, snapshot or forced result
     * outlives a server. REPLAY_DEPTH.remove() only affects the calling thread.
     */
    public static void clearStateForTest() {
        OPEN_WINDOWS.clear();
        KILL_TRANSACTIONS.clear();
        DROP_SNAPSHOTS.clear();
        REPLAY_DEPTH.remove();
        forcedKillSuccess = null;
    }

    public static boolean chanceForTest(int forcedRoll, boolean natural) {
        // Every test hook below does nothing unless the taldanex.devcheck system property is true.
        // Without it they return false or 0, or leave state untouched.
        if (!Boolean.getBoolean("taldanex.devcheck")) return false;
        int chance = natural
                ? ReliquaryConfig.humbleingBundleNaturalLootChancePercent()
                : ReliquaryConfig.humbleingBundleExtraLootChancePercent();
        // With a chance of 25, a forced roll of 24 gives true, 25 gives false, and any negative
        // roll gives false.
        return forcedRoll >= 0 && forcedRoll < chance;
    }

    public static void markKillSuccessForTest(ServerPlayer player, LivingEntity victim) {
        // Without a context or table the drop handler skips the replay, but it still marks drops
        // handled and takes a snapshot, and experience is still doubled.
        markKillSuccessForTest(player, victim, null, null);
    }

    public static void markKillSuccessForTest(ServerPlayer player, LivingEntity victim,
                                              @Nullable LootContext context, @Nullable ResourceLocation table) {
        if (Boolean.getBoolean("taldanex.devcheck")) {
            // Unlike applyKill, this overwrites any entry already stored for the victim in the
            // current tick.
            KILL_TRANSACTIONS.put(keyFor(victim), new KillTransaction(player.m_20148_(), true, context, table));
        }
    }

    /** The player of a successful kill transaction for this victim in the current tick, or null. */
    @Nullable
    public static ServerPlayer specialDropBonusPlayer(LivingEntity victim) {
        // Looks up the current tick's key, so it finds nothing for a kill rolled in an earlier
        // tick. It also returns null when the credited player is no longer in the player list.
        KillTransaction transaction = KILL_TRANSACTIONS.get(keyFor(victim));
        return transaction == null || !transaction.success() ? null : transactionPlayer(victim, transaction);
    }

    public static void setForcedKillSuccessForTest(@Nullable Boolean value) {
        if (Boolean.getBoolean("taldanex.devcheck")) forcedKillSuccess = value;
    }

    /**
     * Exposes transaction consumption without making transactions public API.
     * Bit 0 = transaction exists, bit 1 = success, bit 2 = drop phase, bit 3 = XP phase.
     */
    public static int killTransactionStateForTest(LivingEntity victim) {
        if (!Boolean.getBoolean("taldanex.devcheck")) return 0;
        KillTransaction transaction = KILL_TRANSACTIONS.get(keyFor(victim));
        if (transaction == null) return 0;
        // For example, a successful transaction whose drops were handled but whose experience was
        // not gives 1 | 2 | 4 = 7.
        return 1
                | (transaction.success ? 2 : 0)
                | (transaction.dropsHandled ? 4 : 0)
                | (transaction.experienceHandled ? 8 : 0);
    }

    /**
     * Runs later on the server thread, so it checks its conditions again. The player must still be
     * online, pass the m_5833_ check and be in the window's dimension, and the feature must still
     * be enabled. The first roll's context is reused when stored, or otherwise rebuilt for the
     * primary table.
     */
    private static void runBonusPass(UUID playerId, OpenWindow window) {
        MinecraftServer server = window.server;
        ServerPlayer player = server.m_6846_().m_11259_(playerId);
        if (player == null || player.m_5833_()) return;
        if (!window.bonusScheduled) return;
        if (!ReliquaryConfig.enableHumbleingBundle()) {
            return;
        }
        if (!window.dimension.equals(player.m_284548_().m_46472_())) return;
        ServerLevel level = server.m_129880_(window.dimension);
        if (level == null) return;

        LootContext firstContext = window.bonusContext != null
                ? window.bonusContext
                : chestContext(level, player, window.primaryOrigin(), window.primaryTable());
        if (firstContext == null) return;
        // The Covenant bonus is granted only from the bonus pass.
        grantCovenantBonus(firstContext);
        MinecraftForge.EVENT_BUS.post(new HumbleingBundleBonusChestEvent(player, level, firstContext));
        // A single roll decides whether one extra bundle goes into the whole pass, not into each
        // table.
        boolean grantBundle = naturalBundleRoll(level.m_213780_());
        boolean bundleAdded = false;
        int affectedTables = 0;
        int overflow = 0;
        List<ItemStack> rerolledItems = new ArrayList<>();

        // Targets with no container or context are skipped, and they do not count in
        // affectedTables.
        for (TableTarget target : window.targets()) {
            Container container = target.container(level);
            if (container == null) continue;
            LootContext context = target.context(level, player);
            if (context == null) continue;
            affectedTables++;
            // Every target gets its own fresh chest context, so each replay draws a new seed from
            // that context's random.
            ObjectArrayList<ItemStack> rolled = replay(context, target.table());
            // The bundle joins the first target that reaches this point, and it goes through the
            // same insert and overflow handling as the replayed items.
            if (grantBundle && !bundleAdded) {
                rolled.add(new ItemStack(TaldanexReliquary.HUMBLEING_BUNDLE.get()));
                bundleAdded = true;
            }
            rerolledItems.addAll(rolled);

            for (ItemStack stack : rolled) {
                ItemStack remainder = insert(container, stack);
                if (!remainder.m_41619_()) {
                    // Whatever does not fit is counted and dropped at the target's origin, not at
                    // the player.
                    overflow += remainder.m_41613_();
                    Containers.m_18992_(level,
                            target.origin().f_82479_,
                            target.origin().f_82480_,
                            target.origin().f_82481_,
                            remainder);
                }
            }
            // Called once per target after all of its inserts, even when nothing fitted.
            container.m_6596_();
        }
        // This happens when the bundle was rolled but no target produced both a container and a
        // context.
        if (grantBundle && !bundleAdded) {
            // No target took the rolled bundle; drop it at the primary origin instead.
            ItemStack fallbackBundle = new ItemStack(TaldanexReliquary.HUMBLEING_BUNDLE.get());
            Containers.m_18992_(level,
                    window.primaryOrigin().f_82479_,
                    window.primaryOrigin().f_82480_,
                    window.primaryOrigin().f_82481_,
                    fallbackBundle);
            rerolledItems.add(fallbackBundle);
        }
        TaldanexReliquary.LOGGER.info(
                "[Taldanex Reliquary] 慈善捆绑包额外开箱：玩家={}、容器={}、表={}、tick={}、表数={}、本体={}、重掷物品={}、溢出={}、诅约BONUS=已发布",
                player.m_7755_().getString(),
                window.containerSummary(),
                window.tableSummary(),
                server.m_129921_(),
                affectedTables,
                grantBundle,
                itemSummary(rerolledItems),
                overflow);
    }

    /**
     * Returns an empty list, without touching the depth counter, when the table cannot be resolved
     * or is the LootTable.f_79105_ constant.
     */
    private static ObjectArrayList<ItemStack> replay(LootContext source, ResourceLocation tableId) {
        ObjectArrayList<ItemStack> result = new ObjectArrayList<>();
        LootTable table = source.m_278643_().m_278676_(tableId);
        if (table == null || table == LootTable.f_79105_) return result;

        // The replay uses a fresh seed drawn from the source context's random.
        long seed = source.m_230907_().m_188505_();
        // The builder starts from the source context, so the replay keeps its parameters and only
        // changes the seed and the table ids.
        LootContext replay = new LootContext.Builder(source)
                .m_78965_(seed)
                .withQueriedLootTableId(tableId)
                .m_287259_(tableId);
        // The finally block restores the counter even if the table throws, and removes the
        // ThreadLocal value when it returns to zero.
        REPLAY_DEPTH.set(REPLAY_DEPTH.get() + 1);
        try {
            table.m_79148_(replay, result::add);
        } finally {
            int depth = REPLAY_DEPTH.get() - 1;
            if (depth <= 0) REPLAY_DEPTH.remove();
            else REPLAY_DEPTH.set(depth);
        }
        return result;
    }

    /**
     * Works on a copy, so the caller's stack is never changed. It first tops up matching stacks,
     * then fills empty slots, and returns what is left.
     */
    private static ItemStack insert(Container container, ItemStack incoming) {
        ItemStack remaining = incoming.m_41777_();
        // The per-slot limit is the smaller of the container's limit and the stack's own limit;
        // for example, limits of 64 and 16 give 16.
        int max = Math.min(container.m_6893_(), remaining.m_41741_());
        for (int slot = 0; slot < container.m_6643_() && !remaining.m_41619_(); slot++) {
            ItemStack existing = container.m_8020_(slot);
            if (existing.m_41619_() || !ItemStack.m_150942_(existing, remaining)) continue;
            // For example, with a limit of 64, 10 incoming and 60 already in the slot, 4 move and
            // 6 remain for the empty-slot pass. A slot already above the limit gives a negative
            // amount and is skipped.
            int moved = Math.min(remaining.m_41613_(), max - existing.m_41613_());
            if (moved > 0) {
                existing.m_41769_(moved);
                remaining.m_41774_(moved);
                container.m_6836_(slot, existing);
            }
        }
        for (int slot = 0; slot < container.m_6643_() && !remaining.m_41619_(); slot++) {
            if (!container.m_8020_(slot).m_41619_()) continue;
            // Each empty slot takes at most one limit's worth, so 40 items at a limit of 16 fill
            // three slots with 16, 16 and 8.
            int moved = Math.min(remaining.m_41613_(), max);
            ItemStack placed = remaining.m_41777_();
            placed.m_41764_(moved);
            container.m_6836_(slot, placed);
            remaining.m_41774_(moved);
        }
        return remaining;
    }

    /**
     * Builds a chest-style context at the origin, with the player as the f_81455_ entity, luck
     * from m_36336_() and the f_81411_ param set. It returns null when the origin or table is
     * missing.
     */
    @Nullable
    private static LootContext chestContext(ServerLevel level, ServerPlayer player, Vec3 origin,
                                            ResourceLocation tableId) {
        if (origin == null || tableId == null) return null;
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, origin)
                .m_287289_(LootContextParams.f_81455_, player)
                .m_287239_(player.m_36336_())
                .m_287235_(LootContextParamSets.f_81411_);
        return new LootContext.Builder(params).withQueriedLootTableId(tableId).m_287259_(tableId);
    }

    @Nullable
    private static ServerPlayer creditedPlayer(LootContext context) {
        if (context.m_78953_(LootContextParams.f_81456_) instanceof ServerPlayer killer) return killer;
        Entity source = context.m_78953_(LootContextParams.f_81458_);
        if (source == null) source = context.m_78953_(LootContextParams.f_81459_);
        // Cycle-safe, depth-limited credit: exact player, owner of an ownable entity, projectile owner.
        return resolveOwner(source, new HashSet<>(), 0);
    }

    /**
     * Checks entities at depths 0 to 4, so a chain of up to five links. The visited UUID set stops
     * cycles, and ownership is tried before the projectile owner. For example, a projectile whose
     * owner is an ownable entity of a player resolves at depth 2.
     */
    @Nullable
    private static ServerPlayer resolveOwner(@Nullable Entity entity, Set<UUID> visited, int depth) {
        if (entity == null || depth > 4 || !visited.add(entity.m_20148_())) return null;
        if (entity instanceof ServerPlayer player) return player;
        if (entity instanceof OwnableEntity ownable) {
            ServerPlayer owner = resolveOwner(ownable.m_269323_(), visited, depth + 1);
            if (owner != null) return owner;
        }
        if (entity instanceof Projectile projectile) {
            ServerPlayer owner = resolveOwner(projectile.m_19749_(), visited, depth + 1);
            if (owner != null) return owner;
        }
        return null;
    }

    @Nullable
    private static ServerPlayer creditedPlayer(DamageSource source) {
        // Uses m_7639_ first and falls back to m_7640_, then follows the same owner chain as the
        // loot-context variant.
        Entity entity = source.m_7639_();
        if (entity == null) entity = source.m_7640_();
        return resolveOwner(entity, new HashSet<>(), 0);
    }

    private static boolean chance(RandomSource random, int percent) {
        // Percent 0 or below never draws; 100 or above always passes without drawing. Otherwise,
        // with percent 25, only draws below 25 pass.
        return percent > 0 && (percent >= 100 || random.m_188503_(100) < percent);
    }

    /**
     * Skips empty stacks, sums their counts and lists at most eight as count and registry id. For
     * example, stacks of 3 and 5 plus an empty one give a total of 8 with two entries; nine
     * non-empty stacks list eight and append ", …".
     */
    private static String itemSummary(List<ItemStack> stacks) {
        int total = 0;
        int stacksWithItems = 0;
        List<String> parts = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack.m_41619_()) continue;
            total += stack.m_41613_();
            stacksWithItems++;
            if (parts.size() < 8) {
                parts.add(stack.m_41613_() + "x "
                        + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
            }
        }
        if (stacksWithItems == 0) return "0件";
        return total + "件[" + String.join(", ", parts)
                + (stacksWithItems > parts.size() ? ", …" : "") + "]";
    }

    private static ResourceLocation entityId(LivingEntity entity) {
        return BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
    }

    /**
     * Uses tick 0 when the entity has no server. Loot rolls and drop events must therefore fall in
     * the same tick for their keys to meet.
     */
    private static KillKey keyFor(LivingEntity victim) {
        MinecraftServer server = victim.m_20194_();
        return new KillKey(victim.m_20148_(), server == null ? 0 : server.m_129921_());
    }

    @Nullable
    private static ServerPlayer transactionPlayer(LivingEntity victim, KillTransaction transaction) {
        MinecraftServer server = victim.m_20194_();
        return server == null ? null : server.m_6846_().m_11259_(transaction.playerId);
    }

    /** Doubles the dropped experience once for a successful kill transaction. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        // LOWEST priority lets it double the amount after other handlers have changed it. The flag
        // is set before the change, so each successful transaction doubles experience only once.
        if (event.isCanceled()) return;
        ServerPlayer eventPlayer = event.getAttackingPlayer() instanceof ServerPlayer player ? player : null;
        KillKey key = keyFor(event.getEntity());
        KillTransaction transaction = KILL_TRANSACTIONS.get(key);
        if (transaction == null || !transaction.success || transaction.experienceHandled) return;
        // When the event names an attacking player, it must be the credited one. With no attacker,
        // the transaction's player is used for the log.
        if (eventPlayer != null && !transaction.playerId.equals(eventPlayer.m_20148_())) return;
        transaction.experienceHandled = true;
        ServerPlayer player = eventPlayer != null ? eventPlayer : transactionPlayer(event.getEntity(), transaction);

        int dropped = event.getDroppedExperience();
        // Saturates instead of overflowing: 10 becomes 20, but any value above half of
        // Integer.MAX_VALUE becomes Integer.MAX_VALUE.
        int updated = dropped > Integer.MAX_VALUE - dropped ? Integer.MAX_VALUE : dropped * 2;
        event.setDroppedExperience(updated);
        TaldanexReliquary.LOGGER.info("[Taldanex Reliquary] 慈善捆绑包经验复制：玩家={}、目标={}、tick={}、经验={}→{}",
                player == null ? "未知" : player.m_7755_().getString(), entityId(event.getEntity()), key.tick(),
                dropped, updated);
    }

    /** Replays the successful kill's death table and snapshots the drops present at this point. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void captureLivingDrops(LivingDropsEvent event) {
        // HIGHEST priority places the replayed drops before any other handler acts. Because they
        // are included in the snapshot, copyEventAddedDrops will not copy them again.
        KillKey key = keyFor(event.getEntity());
        KillTransaction transaction = KILL_TRANSACTIONS.get(key);
        if (transaction == null || !transaction.success || transaction.dropsHandled) return;
        // Credit is resolved from the damage source, and a different resolved player stops the
        // replay. An unresolved source still lets it proceed.
        ServerPlayer eventPlayer = creditedPlayer(event.getSource());
        if (eventPlayer != null && !transaction.playerId.equals(eventPlayer.m_20148_())) return;
        transaction.dropsHandled = true;
        if (transaction.context != null && transaction.table != null) {
            ObjectArrayList<ItemStack> rerolled = replay(transaction.context, transaction.table);
            ServerPlayer player = eventPlayer != null ? eventPlayer : transactionPlayer(event.getEntity(), transaction);
            TaldanexReliquary.LOGGER.info("[Taldanex Reliquary] 慈善捆绑包击杀重掷：玩家={}、目标={}、表={}、tick={}、物品={}",
                    player == null ? "未知" : player.m_7755_().getString(), entityId(event.getEntity()),
                    transaction.table, key.tick(), itemSummary(rerolled));
            for (ItemStack stack : rerolled) {
                if (stack.m_41619_()) continue;
                ItemEntity drop = new ItemEntity(event.getEntity().m_9236_(),
                        event.getEntity().m_20185_(), event.getEntity().m_20186_(), event.getEntity().m_20189_(),
                        stack.m_41777_());
                // Each replayed drop spawns at the victim's position with m_32010_(10) and a
                // motion whose x and z come from the victim's random scaled by 0.2 and shifted by
                // -0.1.
                drop.m_32010_(10);
                drop.m_20334_(
                        event.getEntity().m_217043_().m_188500_() * 0.2D - 0.1D,
                        0.2D,
                        event.getEntity().m_217043_().m_188500_() * 0.2D - 0.1D);
                event.getDrops().add(drop);
            }
        }
        // An identity set is used so that only these exact entity objects count as the baseline,
        // not equal-looking ones.
        Set<ItemEntity> identities = Collections.newSetFromMap(new IdentityHashMap<>());
        identities.addAll(event.getDrops());
        DROP_SNAPSHOTS.put(event, new DropSnapshot(identities));
    }

    /** Copies drops added by other handlers since the snapshot, except items in the excluded tag. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void copyEventAddedDrops(LivingDropsEvent event) {
        // Removing the snapshot, even for a cancelled event, keeps DROP_SNAPSHOTS from growing and
        // means each event is copied once.
        DropSnapshot snapshot = DROP_SNAPSHOTS.remove(event);
        // Without a snapshot, which means the capture handler skipped this event, nothing is
        // copied.
        if (snapshot == null || event.isCanceled()) return;
        // Keeps only drops added after the capture and not in the excluded tag. The added list is
        // computed before the copies are appended, so copies are never copied again.
        List<ItemEntity> added = event.getDrops().stream()
                .filter(drop -> !snapshot.baseline.contains(drop))
                .filter(drop -> !drop.m_32055_().m_204117_(EXTERNAL_COPY_EXCLUDED))
                .toList();
        if (added.isEmpty()) return;

        List<ItemEntity> copies = new ArrayList<>(added.size());
        for (ItemEntity drop : added) {
            // A copy keeps the item stack and position but not the motion, and gets m_32010_(10).
            ItemEntity copy = new ItemEntity(drop.m_9236_(), drop.m_20185_(), drop.m_20186_(), drop.m_20189_(),
                    drop.m_32055_().m_41777_());
            copy.m_32010_(10);
            copies.add(copy);
        }
        event.getDrops().addAll(copies);
        ServerPlayer player = creditedPlayer(event.getSource());
        TaldanexReliquary.LOGGER.info("[Taldanex Reliquary] 慈善捆绑包外部掉落复制：玩家={}、目标={}、tick={}、物品={}",
                player == null ? "未知" : player.m_7755_().getString(), entityId(event.getEntity()),
                event.getEntity().m_20194_().m_129921_(), itemSummary(copies.stream()
                        .map(ItemEntity::m_32055_).toList()));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level) || player.m_5833_()) {
            return;
        }
        // A newer opening replaces the player's previous window.
        Map<BlockPos, ResourceLocation> tables = CovenantAcquisition.blockContainerLootTables(level, event.getPos());
        if (!tables.isEmpty()) {
            OPEN_WINDOWS.put(player.m_20148_(), OpenWindow.blocks(level, tables, level.m_7654_().m_129921_()));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only container minecarts whose m_214142_() table counts as a chest table open a window.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level) || player.m_5833_()
                || !(event.getTarget() instanceof AbstractMinecartContainer cart)
                || !CovenantAcquisition.isChestTable(cart.m_214142_())) {
            return;
        }
        OPEN_WINDOWS.put(player.m_20148_(), OpenWindow.cart(level, cart, level.m_7654_().m_129921_()));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Clearing windows at tick start means loot must be generated in the same tick as the
        // interaction.
        if (event.phase == TickEvent.Phase.START) {
            OPEN_WINDOWS.clear();
            return;
        }
        int tick = event.getServer().m_129921_();
        // Keep only the current and previous tick's transactions.
        KILL_TRANSACTIONS.keySet().removeIf(key -> key.tick() < tick - 1);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        OPEN_WINDOWS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        clearStateForTest();
    }

    /**
     * A null container or context makes runBonusPass skip that target.
     */
    private interface TableTarget {
        @Nullable Container container(ServerLevel level);
        @Nullable LootContext context(ServerLevel level, ServerPlayer player);
        ResourceLocation table();
        Vec3 origin();
    }

    /**
     * Either blockTables is non-empty, or the cart fields are set. The roll flags change after
     * creation and are read by the queued bonus pass.
     */
    private static final class OpenWindow {
        private final MinecraftServer server;
        private final ResourceKey<Level> dimension;
        private final int tick;
        private final Map<BlockPos, ResourceLocation> blockTables;
        private final UUID cartId;
        private final Vec3 cartOrigin;
        private final ResourceLocation cartTable;
        private boolean naturalRolled;
        private boolean bonusRolled;
        private boolean bonusScheduled;
        private LootContext bonusContext;

        private OpenWindow(ServerLevel level, Map<BlockPos, ResourceLocation> blockTables,
                           UUID cartId, Vec3 cartOrigin, ResourceLocation cartTable, int tick) {
            this.server = level.m_7654_();
            this.dimension = level.m_46472_();
            this.tick = tick;
            // Map.copyOf makes an unmodifiable copy with no defined iteration order, so the
            // primary entry is whichever comes first.
            this.blockTables = Map.copyOf(blockTables);
            this.cartId = cartId;
            this.cartOrigin = cartOrigin;
            this.cartTable = cartTable;
        }

        static OpenWindow blocks(ServerLevel level, Map<BlockPos, ResourceLocation> tables, int tick) {
            return new OpenWindow(level, tables, null, null, null, tick);
        }

        static OpenWindow cart(ServerLevel level, AbstractMinecartContainer cart, int tick) {
            return new OpenWindow(level, Map.of(), cart.m_20148_(), cart.m_20182_(), cart.m_214142_(), tick);
        }

        /**
         * Matches only within the creation tick and dimension. Block windows compare the table
         * recorded at the origin's block position; cart windows compare the cart table and need
         * m_82557_ below 0.01 between the recorded and rolled origins.
         */
        boolean matches(LootContext context) {
            if (context.m_78952_().m_7654_().m_129921_() != tick
                    || !dimension.equals(context.m_78952_().m_46472_())) {
                return false;
            }
            Vec3 origin = context.m_78953_(LootContextParams.f_81460_);
            ResourceLocation table = context.getQueriedLootTableId();
            if (origin == null || table == null) return false;
            if (!blockTables.isEmpty()) {
                return table.equals(blockTables.get(BlockPos.m_274446_(origin)));
            }
            return cartTable != null && cartTable.equals(table)
                    && cartOrigin.m_82557_(origin) < 0.01D;
        }

        /**
         * For blocks, this is Vec3.m_82512_ of the first key in the copied map; for carts, it is
         * the cart position recorded at interaction.
         */
        Vec3 primaryOrigin() {
            if (!blockTables.isEmpty()) {
                return Vec3.m_82512_(blockTables.keySet().iterator().next());
            }
            return cartOrigin;
        }

        String containerSummary() {
            if (!blockTables.isEmpty()) {
                return dimension.m_135782_() + "@" + primaryOrigin();
            }
            return dimension.m_135782_() + "@minecart" + cartOrigin;
        }

        /**
         * Duplicate tables are listed once, for example when two positions share the same table.
         */
        String tableSummary() {
            if (blockTables.isEmpty()) return String.valueOf(cartTable);
            return String.join(", ", blockTables.values().stream()
                    .map(ResourceLocation::toString)
                    .distinct()
                    .toList());
        }

        ResourceLocation primaryTable() {
            if (!blockTables.isEmpty()) return blockTables.values().iterator().next();
            return cartTable;
        }

        /**
         * Yields one BlockTarget per recorded position, the cart as a single target, or an empty
         * list when neither is set.
         */
        List<TableTarget> targets() {
            if (!blockTables.isEmpty()) {
                return blockTables.entrySet().stream()
                        .map(entry -> (TableTarget) new BlockTarget(entry.getKey(), entry.getValue()))
                        .toList();
            }
            return cartId == null ? List.of() : List.of(new CartTarget(cartId, cartOrigin, cartTable));
        }
    }

    /**
     * Looks the cart up by UUID at pass time and skips it if it is gone. Its origin is the
     * position recorded at interaction, so overflow drops land there.
     */
    private record CartTarget(UUID cartId, Vec3 origin, ResourceLocation table) implements TableTarget {
        @Override
        @Nullable
        public Container container(ServerLevel level) {
            Entity entity = level.m_8791_(cartId);
            return entity instanceof AbstractMinecartContainer cart ? cart : null;
        }

        @Override
        @Nullable
        public LootContext context(ServerLevel level, ServerPlayer player) {
            return chestContext(level, player, origin, table);
        }
    }

    private record BlockTarget(BlockPos pos, ResourceLocation table) implements TableTarget {
        @Override
        @Nullable
        public Container container(ServerLevel level) {
            // Only RandomizableContainerBlockEntity counts; a block changed since the click is
            // skipped.
            BlockEntity blockEntity = level.m_7702_(pos);
            return blockEntity instanceof RandomizableContainerBlockEntity container
                    ? container
                    : null;
        }

        @Override
        @Nullable
        public LootContext context(ServerLevel level, ServerPlayer player) {
            return chestContext(level, player, Vec3.m_82512_(pos), table);
        }

        @Override
        public Vec3 origin() {
            return Vec3.m_82512_(pos);
        }
    }

    /**
     * Record equality on victim UUID and tick lets each server tick hold its own transaction for
     * the same victim.
     */
    private record KillKey(UUID victim, int tick) {}
    /** Per-kill state shared by the drop and experience handlers. */
    private static final class KillTransaction {
        private final UUID playerId;
        private final boolean success;
        @Nullable
        private final LootContext context;
        @Nullable
        private final ResourceLocation table;
        /**
         * Each flag flips once, so the drop replay and the experience doubling each apply once per
         * transaction.
         */
        private boolean dropsHandled;
        private boolean experienceHandled;

        private KillTransaction(UUID playerId, boolean success, @Nullable LootContext context,
                                @Nullable ResourceLocation table) {
            this.playerId = playerId;
            this.success = success;
            this.context = context;
            this.table = table;
        }

        private UUID playerId() {
            return playerId;
        }

        private boolean success() {
            return success;
        }

        @Nullable
        private LootContext context() {
            return context;
        }

        @Nullable
        private ResourceLocation table() {
            return table;
        }
    }

    /**
     * The baseline set compares by identity, as built in captureLivingDrops.
     */
    private record DropSnapshot(Set<ItemEntity> baseline) {}
}
