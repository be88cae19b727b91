/*
 * Grants covenant relic items to players as a side effect of chest loot generation, and records
 * which of them each player owns as a bit mask in PlayerFlags. A right-click on a container block
 * or a chest minecart stores a per-player ContainerWindow for the current tick. tryGrant, called
 * while the loot is generated, accepts the roll only when that window matches the dimension, tick,
 * table and origin, and removes the window once it is used. attempt then picks a reward from the
 * player's angel or demon route, counting a pity value upward on each failed roll. Each tick start
 * clears all windows, and every 20 ticks every online player's owned mask is rebuilt from the
 * items they hold.
 */
package com.taldanex.reliquary.loot;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.effect.PlayerFlags;
import com.taldanex.reliquary.effect.RevelationTracker;
import com.taldanex.reliquary.util.CurioHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = TaldanexReliquary.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CovenantAcquisition {
    /**
     * Each bit is a distinct power of two, so owned items combine into one int mask. For example,
     * owning LIFE_DEATH and HEX_SEAL gives 1 | 16 = 17.
     */
    public static final int LIFE_DEATH_BIT = 1;
    public static final int DIVINE_INTERVENTION_BIT = 2;
    public static final int SACRED_VERDICT_BIT = 4;
    public static final int BLOOD_DEBT_ALTAR_BIT = 8;
    public static final int HEX_SEAL_BIT = 16;

    /**
     * Rewards on the angel route. LIFE_DEATH_BIT is shared with the demon route, so owning it
     * counts on both.
     */
    private static final List<Entry> ANGEL_ITEMS = List.of(
            new Entry(LIFE_DEATH_BIT, TaldanexReliquary.LIFE_DEATH),
            new Entry(DIVINE_INTERVENTION_BIT, TaldanexReliquary.DIVINE_INTERVENTION),
            new Entry(SACRED_VERDICT_BIT, TaldanexReliquary.SACRED_VERDICT)
    );
    private static final List<Entry> DEMON_ITEMS = List.of(
            new Entry(LIFE_DEATH_BIT, TaldanexReliquary.LIFE_DEATH),
            new Entry(BLOOD_DEBT_ALTAR_BIT, TaldanexReliquary.BLOOD_DEBT_ALTAR),
            new Entry(HEX_SEAL_BIT, TaldanexReliquary.HEX_SEAL)
    );
    /**
     * The five distinct relics, with the shared LIFE_DEATH entry taken once, used by
     * reconcileOwned to scan inventories.
     */
    private static final List<Entry> ALL_ITEMS = List.of(
            ANGEL_ITEMS.get(0), ANGEL_ITEMS.get(1), ANGEL_ITEMS.get(2),
            DEMON_ITEMS.get(1), DEMON_ITEMS.get(2)
    );
    /**
     * Keyed by player UUID, at most one pending window per player, and a newer interaction
     * overwrites the older one. This state is static and shared by every level on the server.
     */
    private static final Map<UUID, ContainerWindow> CONTAINER_WINDOWS = new HashMap<>();

    private CovenantAcquisition() {
    }

    public static void tryGrant(LootContext context) {
        if (!ReliquaryConfig.enableCovenantAcquisition()) return;
        ResourceLocation lootTable = context.getQueriedLootTableId();
        if (!isChestTable(lootTable)) {
            return;
        }
        if (!(context.m_78953_(LootContextParams.f_81455_) instanceof ServerPlayer player) || player.m_5833_()) {
            return;
        }
        Vec3 origin = context.m_78953_(LootContextParams.f_81460_);
        // The window proves that this loot roll comes from the container the player just opened
        // this tick, and not from some other loot generation that names the same player.
        ContainerWindow window = CONTAINER_WINDOWS.get(player.m_20148_());
        if (origin == null || window == null || !window.matches(context.m_78952_(), lootTable, origin)) {
            return;
        }
        // The window is removed before rolling, so a second generation in the same tick cannot
        // roll again from one interaction.
        CONTAINER_WINDOWS.remove(player.m_20148_());
        // Reconciling first lets relics the player already carries set their bits, so attempt does
        // not grant them again.
        reconcileOwned(player);
        attempt(player, context.m_230907_(), null);
    }

    // Bonus pass: rolls for any chest table without requiring a recorded container window.
    public static void tryGrantForBonusPass(LootContext context) {
        if (!ReliquaryConfig.enableCovenantAcquisition()) return;
        ResourceLocation lootTable = context.getQueriedLootTableId();
        if (!isChestTable(lootTable)) {
            return;
        }
        if (!(context.m_78953_(LootContextParams.f_81455_) instanceof ServerPlayer player) || player.m_5833_()) {
            return;
        }
        reconcileOwned(player);
        attempt(player, context.m_230907_(), null);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Clearing at START keeps windows alive only from an interaction until the end of that
        // same tick. matches compares ticks as well, so a window never carries over.
        if (event.phase == TickEvent.Phase.START) {
            CONTAINER_WINDOWS.clear();
            return;
        }
        // The counter modulo 20 limits the full inventory rescan to one tick in every 20.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 20 != 0) {
            return;
        }
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            reconcileOwned(player);
        }
    }

    /**
     * LOWEST priority together with the isCanceled check means a window is recorded only for
     * clicks that every other handler let through.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level) || player.m_5833_()) {
            return;
        }
        Map<BlockPos, ResourceLocation> tables = blockContainerLootTables(level, event.getPos());
        if (!tables.isEmpty()) {
            // Block windows match by block position through blockTables, so origin is left at
            // Vec3.f_82478_ and table stays null. An empty map records nothing.
            CONTAINER_WINDOWS.put(player.m_20148_(), new ContainerWindow(
                    level.m_46472_(), Map.copyOf(tables), Vec3.f_82478_, null, level.m_7654_().m_129921_()));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level) || player.m_5833_()
                || !(event.getTarget() instanceof AbstractMinecartContainer cart)
                || !isChestTable(cart.m_214142_())) {
            return;
        }
        // Cart windows have no block table map and instead match by the cart's position and its
        // own loot table.
        CONTAINER_WINDOWS.put(player.m_20148_(), new ContainerWindow(
                level.m_46472_(), Map.of(), cart.m_20182_(), cart.m_214142_(),
                level.m_7654_().m_129921_()));
    }

    @SubscribeEvent public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) reconcileOwned(player);
    }

    @SubscribeEvent public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops a pending window so a player who logs out holds no entry in the map.
        CONTAINER_WINDOWS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent public static void onServerStopped(ServerStoppedEvent event) {
        CONTAINER_WINDOWS.clear();
    }

    /**
     * forcedRoll replaces the random roll when non-null. random is null only on the test path,
     * which then uses deterministic selection.
     */
    private static void attempt(ServerPlayer player, RandomSource random, Integer forcedRoll) {
        boolean angel = PlayerFlags.hasAngel(player);
        boolean demon = PlayerFlags.isDemon(player);
        // A player flagged as both angel and demon gets no roll, no grant and no pity change.
        if (angel && demon) return;
        int owned = PlayerFlags.covenantOwned(player);
        int chance = ReliquaryConfig.covenantLootChancePercent();

        // Players on neither route can only receive LIFE_DEATH. They have no pity counter, and the
        // roll is their only chance.
        if (!angel && !demon) {
            if ((owned & LIFE_DEATH_BIT) != 0 || !canAcquireLifeDeath(player)) return;
            if (roll(random, forcedRoll) >= chance) return;
            grant(player, TaldanexReliquary.LIFE_DEATH.get(), LIFE_DEATH_BIT);
            return;
        }

        List<Entry> route = angel ? ANGEL_ITEMS : DEMON_ITEMS;
        // When the whole route is owned, pity is reset so it does not stay raised.
        if (route.stream().allMatch(entry -> (owned & entry.bit()) != 0)) {
            PlayerFlags.setCovenantPity(player, angel, 0);
            return;
        }

        // LIFE_DEATH stays missing but is removed from the candidates while it cannot be acquired,
        // so a route may have nothing to offer even though a bit is still unset.
        boolean lifeDeathAvailable = canAcquireLifeDeath(player);
        List<Entry> missing = route.stream()
                .filter(entry -> (owned & entry.bit()) == 0)
                .filter(entry -> entry.bit() != LIFE_DEATH_BIT || lifeDeathAvailable)
                .toList();
        if (missing.isEmpty()) return;

        int pity = PlayerFlags.covenantPity(player, angel);
        int pityLimit = ReliquaryConfig.covenantPityChests();
        // A pityLimit of 0 or less turns guarantees off. With limit 10, a pity of 10 grants
        // whatever the roll is, even when chance is 0.
        boolean guaranteed = pityLimit > 0 && pity >= pityLimit;
        int roll = roll(random, forcedRoll);
        if (!guaranteed && roll >= chance) {
            // Pity goes up by one on each failed roll and stops at Integer.MAX_VALUE instead of
            // overflowing.
            PlayerFlags.setCovenantPity(player, angel, pity == Integer.MAX_VALUE ? pity : pity + 1);
            return;
        }

        // Deterministic pick for tests: a roll of 2 with 3 candidates gives floorMod(79, 3) = 1,
        // the second missing entry.
        int selected = random == null
                ? Math.floorMod((roll * 31) + 17, missing.size())
                : random.m_188503_(missing.size());
        Entry entry = missing.get(selected);
        grant(player, entry.item().get(), entry.bit());
        // Pity resets only on a grant from the route, never on the neutral LIFE_DEATH path.
        PlayerFlags.setCovenantPity(player, angel, 0);
    }

    private static boolean canAcquireLifeDeath(ServerPlayer player) {
        return !PlayerFlags.isSinRenounced(player)
                && CurioHelper.wears(player, TaldanexReliquary.SOURCE_OF_SINS.get());
    }

    private static int roll(RandomSource random, Integer forcedRoll) {
        // A forced value is clamped to 0..99, so 150 becomes 99 and -5 becomes 0. A roll succeeds
        // when it is below chance, so a chance of 25 passes on 0..24, a chance of 100 always
        // passes and a chance of 0 never does.
        return forcedRoll == null ? random.m_188503_(100) : Math.max(0, Math.min(99, forcedRoll));
    }

    private static void grant(ServerPlayer player, Item item, int bit) {
        ItemStack stack = new ItemStack(item);
        // When m_36054_ reports the stack was not taken, it goes to m_36176_ instead. Either way
        // the bit below is still set.
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        PlayerFlags.setCovenantOwned(player, PlayerFlags.covenantOwned(player) | bit);
        RevelationTracker.sync(player);
    }

    public static boolean acquired(LivingEntity entity, Item item) {
        int bit = bitFor(item);
        // Items with no covenant bit always report false.
        return bit != 0 && (PlayerFlags.covenantOwned(entity) & bit) != 0;
    }

    public static int bitFor(Item item) {
        if (item == TaldanexReliquary.LIFE_DEATH.get()) return LIFE_DEATH_BIT;
        if (item == TaldanexReliquary.DIVINE_INTERVENTION.get()) return DIVINE_INTERVENTION_BIT;
        if (item == TaldanexReliquary.SACRED_VERDICT.get()) return SACRED_VERDICT_BIT;
        if (item == TaldanexReliquary.BLOOD_DEBT_ALTAR.get()) return BLOOD_DEBT_ALTAR_BIT;
        if (item == TaldanexReliquary.HEX_SEAL.get()) return HEX_SEAL_BIT;
        return 0;
    }

    /**
     * Can only add bits, never clear them: a relic that has been dropped or lost stays recorded as
     * owned. A sync is sent only when the mask actually changed.
     */
    public static void reconcileOwned(ServerPlayer player) {
        int mask = PlayerFlags.covenantOwned(player);
        int before = mask;
        for (Entry entry : ALL_ITEMS) {
            if (countEverywhere(player, entry.item().get()) > 0) mask |= entry.bit();
        }
        if (mask != before) {
            PlayerFlags.setCovenantOwned(player, mask);
            RevelationTracker.sync(player);
        }
    }

    /**
     * Adds the stack sizes over every inventory slot, plus one if the item is worn through
     * CurioHelper. Only a result above zero matters to the caller.
     */
    private static int countEverywhere(Player player, Item item) {
        int count = 0;
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_150930_(item)) count += stack.m_41613_();
        }
        if (CurioHelper.wears(player, item)) count++;
        return count;
    }

    /**
     * Collects the loot table of the clicked container and, for a double chest, of its other half,
     * keyed by each block's position. The loot origin may fall on either half.
     */
    static Map<BlockPos, ResourceLocation> blockContainerLootTables(ServerLevel level, BlockPos pos) {
        Map<BlockPos, ResourceLocation> tables = new HashMap<>();
        ResourceLocation table = readContainerLootTable(level.m_7702_(pos));
        if (table != null) tables.put(pos, table);

        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof ChestBlock && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            BlockPos connectedPos = pos.m_121945_(ChestBlock.m_51584_(state));
            ResourceLocation connectedTable = readContainerLootTable(level.m_7702_(connectedPos));
            if (connectedTable != null) tables.put(connectedPos, connectedTable);
        }
        // Non-chest tables are dropped here, so an empty result means no window is recorded.
        tables.entrySet().removeIf(entry -> !isChestTable(entry.getValue()));
        return tables;
    }

    private static ResourceLocation readContainerLootTable(BlockEntity blockEntity) {
        if (!(blockEntity instanceof RandomizableContainerBlockEntity container)) return null;
        CompoundTag saved = container.m_187482_();
        // 8 is the NBT string tag type
        if (!saved.m_128425_("LootTable", 8)) return null;
        // The table id is read from the container's saved NBT. If the string tag is absent, the
        // result is null.
        return ResourceLocation.m_135820_(saved.m_128461_("LootTable"));
    }

    static boolean isChestTable(ResourceLocation table) {
        // Only the path is checked and the namespace is ignored, so
        // minecraft:chests/simple_dungeon qualifies and minecraft:entities/zombie does not.
        return table != null && table.m_135815_().startsWith("chests/");
    }

    /**
     * Every test hook does nothing unless the system property taldanex.devcheck is true. True if the
     * owned mask or the pity for the player's current angel flag changed.
     */
    public static boolean attemptForTest(ServerPlayer player, int forcedRoll) {
        if (!Boolean.getBoolean("taldanex.devcheck")) return false;
        reconcileOwned(player);
        // The mask is read after reconciling, so only a change made by attempt counts as obtained.
        int before = PlayerFlags.covenantOwned(player);
        boolean angel = PlayerFlags.hasAngel(player);
        int pityBefore = PlayerFlags.covenantPity(player, angel);
        attempt(player, null, forcedRoll);
        boolean obtained = PlayerFlags.covenantOwned(player) != before;
        boolean pityChanged = PlayerFlags.covenantPity(player, angel) != pityBefore;
        return obtained || pityChanged;
    }

    public static int ownedMaskForTest(ServerPlayer player) {
        return Boolean.getBoolean("taldanex.devcheck") ? PlayerFlags.covenantOwned(player) : 0;
    }

    public static int pityForTest(ServerPlayer player, boolean angel) {
        return Boolean.getBoolean("taldanex.devcheck") ? PlayerFlags.covenantPity(player, angel) : 0;
    }

    public static void setPityForTest(ServerPlayer player, boolean angel, int value) {
        if (Boolean.getBoolean("taldanex.devcheck")) PlayerFlags.setCovenantPity(player, angel, value);
    }

    public static void clearStateForTest(ServerPlayer player) {
        if (!Boolean.getBoolean("taldanex.devcheck")) return;
        // Resets the owned mask and both route pity values, then syncs the result to the player.
        PlayerFlags.setCovenantOwned(player, 0);
        PlayerFlags.setCovenantPity(player, true, 0);
        PlayerFlags.setCovenantPity(player, false, 0);
        RevelationTracker.sync(player);
    }

    public static int containerWindowCountForTest() {
        return Boolean.getBoolean("taldanex.devcheck") ? CONTAINER_WINDOWS.size() : 0;
    }

    public static void clearContainerWindowsForTest() {
        if (Boolean.getBoolean("taldanex.devcheck")) CONTAINER_WINDOWS.clear();
    }

    /**
     * Pairs an owned-mask bit with a supplier whose item is resolved only when get is called.
     */
    private record Entry(int bit, Supplier<? extends Item> item) {
    }

    /**
     * A window for a block container sets blockTables, and a window for a cart sets origin and
     * table. matches chooses its branch by whether blockTables is empty.
     */
    private record ContainerWindow(ResourceKey<Level> dimension, Map<BlockPos, ResourceLocation> blockTables,
                                   Vec3 origin, ResourceLocation table, int tick) {
        private boolean matches(ServerLevel level, ResourceLocation actualTable, Vec3 actualOrigin) {
            // Dimension and tick must both be equal, so a window is valid only within the tick it
            // was recorded in.
            if (!dimension.equals(level.m_46472_()) || tick != level.m_7654_().m_129921_()) return false;
            if (!blockTables.isEmpty()) {
                // The origin is converted to a block position, and the table stored for that
                // position must equal the generated table.
                ResourceLocation expected = blockTables.get(BlockPos.m_274446_(actualOrigin));
                return expected != null && expected.equals(actualTable);
            }
            // A cart matches when its table is equal and the origin lies within 0.01 of the
            // recorded one by m_82557_.
            return table != null && table.equals(actualTable) && origin.m_82557_(actualOrigin) < 0.01D;
        }
    }
}
