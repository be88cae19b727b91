/*
 * Entry point of the mod. Its static fields queue every item, marker effect and loot-modifier
 * codec on three DeferredRegisters. The constructor attaches those registers to the mod bus, along
 * with the recipe serializers, the common config and the network channel. Registry entries use
 * NAMESPACE, so ids come out as taldanex-reliquary:<name>, while @Mod and both event subscribers
 * use MODID. The nested ForgeBus routes Forge game events into the effect classes in a fixed
 * order. It also calls their forget methods at logout and their clear methods at server stop, so
 * no player's entries outlive the player or the server.
 */
package com.taldanex.reliquary;

import com.mojang.serialization.Codec;
import com.taldanex.reliquary.advancement.ItemObtained;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.effect.Betrayal;
import com.taldanex.reliquary.effect.BloodDebtAltar;
import com.taldanex.reliquary.effect.BrokenHeartDrop;
import com.taldanex.reliquary.effect.CovenantActions;
import com.taldanex.reliquary.effect.DivineIntervention;
import com.taldanex.reliquary.effect.Habit;
import com.taldanex.reliquary.effect.HellfireState;
import com.taldanex.reliquary.effect.HexSeal;
import com.taldanex.reliquary.effect.LifeDeath;
import com.taldanex.reliquary.effect.RevelationTracker;
import com.taldanex.reliquary.effect.SacredVerdict;
import com.taldanex.reliquary.effect.SacredVerdictTrace;
import com.taldanex.reliquary.effect.TrueDamageLimits;
import com.taldanex.reliquary.effect.VisualMarkerMobEffect;
import com.taldanex.reliquary.item.BrokenHeartItem;
import com.taldanex.reliquary.item.CovenantItem;
import com.taldanex.reliquary.loot.CovenantLootModifier;
import com.taldanex.reliquary.loot.HumbleingBundleLootModifier;
import com.taldanex.reliquary.net.ReliquaryNetworking;
import com.taldanex.reliquary.recipe.ReliquaryRecipeSerializers;
import com.taldanex.reliquary.util.CurioHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(TaldanexReliquary.MODID)
public final class TaldanexReliquary {
    public static final String MODID = "taldanex_reliquary";
    /** Registry and resource namespace; differs from the mod id. */
    public static final String NAMESPACE = "taldanex-reliquary";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Entries added to a register only become objects once the register is attached to the mod bus
     * in the constructor; calling get() on one of its RegistryObjects before that throws.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, NAMESPACE);
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, NAMESPACE);
    /**
     * The names registered here, covenant_acquisition and humbleing_bundle, are the type ids that
     * global loot modifier JSON files name to select these codecs.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, NAMESPACE);

    /**
     * Each covenant's registry name comes from kind.id(), so changing a Kind id changes the item
     * id that saved stacks refer to.
     */
    public static final RegistryObject<Item> LIFE_DEATH = covenant(CovenantItem.Kind.LIFE_DEATH);
    public static final RegistryObject<Item> DIVINE_INTERVENTION = covenant(CovenantItem.Kind.DIVINE_INTERVENTION);
    public static final RegistryObject<Item> SACRED_VERDICT = covenant(CovenantItem.Kind.SACRED_VERDICT);
    public static final RegistryObject<Item> BLOOD_DEBT_ALTAR = covenant(CovenantItem.Kind.BLOOD_DEBT_ALTAR);
    public static final RegistryObject<Item> HEX_SEAL = covenant(CovenantItem.Kind.HEX_SEAL);
    public static final RegistryObject<Item> BROKEN_HEART =
            ITEMS.register("broken_heart", () -> new BrokenHeartItem(new Item.Properties()));

    /**
     * Plain items with no behaviour of their own. Effect code finds them by identity, as onHurt
     * does with CurioHelper.wears(attacker, ABYSS_LORD.get()).
     */
    public static final RegistryObject<Item> ABADDON = item("abaddon");
    public static final RegistryObject<Item> ABYSS_LORD = item("abyss_lord");
    public static final RegistryObject<Item> ACT_OF_CONTRITION = item("act_of_contrition");
    public static final RegistryObject<Item> BETRAYAL = item("betrayal");
    public static final RegistryObject<Item> BRIMSTONE = item("brimstone");
    public static final RegistryObject<Item> GENESIS = item("genesis");
    public static final RegistryObject<Item> GODHEAD = item("godhead");
    public static final RegistryObject<Item> GOLDEN_RAZOR = item("golden_razor");
    public static final RegistryObject<Item> HABIT = item("habit");
    public static final RegistryObject<Item> HEART_SHARD = item("heart_shard");
    public static final RegistryObject<Item> HOLY_LIGHT = item("holy_light");
    public static final RegistryObject<Item> HOLY_MANTLE = item("holy_mantle");
    public static final RegistryObject<Item> HUMBLEING_BUNDLE = item("humbleing_bundle");
    public static final RegistryObject<Item> NIGHT_WRAITH = item("night_wraith");
    public static final RegistryObject<Item> PENTAGRAM = item("pentagram");
    public static final RegistryObject<Item> REDEMPTION = item("redemption");
    public static final RegistryObject<Item> SACRED_HEART = item("sacred_heart");
    public static final RegistryObject<Item> SALVATION = item("salvation");
    public static final RegistryObject<Item> SATANIC_BIBLE = item("satanic_bible");
    public static final RegistryObject<Item> SIX = item("six");
    public static final RegistryObject<Item> SOURCE_OF_SINS = item("source_of_sins");
    public static final RegistryObject<Item> THE_MARK = item("the_mark");
    public static final RegistryObject<Item> THE_PACT = item("the_pact");
    public static final RegistryObject<Item> VIRTUES = item("virtues");
    public static final RegistryObject<Item> SIN_FRAGMENT_PRIDE = item("sin_fragment_pride");
    public static final RegistryObject<Item> SIN_FRAGMENT_GLUTTONY = item("sin_fragment_gluttony");
    public static final RegistryObject<Item> SIN_FRAGMENT_WRATH = item("sin_fragment_wrath");
    public static final RegistryObject<Item> SIN_FRAGMENT_ENVY = item("sin_fragment_envy");
    public static final RegistryObject<Item> SIN_FRAGMENT_SLOTH = item("sin_fragment_sloth");
    public static final RegistryObject<Item> SIN_FRAGMENT_LUST = item("sin_fragment_lust");
    public static final RegistryObject<Item> SIN_FRAGMENT_GREED = item("sin_fragment_greed");

    /** Marker effects: only shown, their logic lives in the effect classes. */
    public static final RegistryObject<MobEffect> HELLFIRE = effect("hellfire", 0xD04A10);
    /**
     * Colours are 0xRRGGBB values; all five effects are built by effect() below.
     */
    public static final RegistryObject<MobEffect> DEMONIC_BRAND = effect("demonic_brand", 0x6A0A0A);
    public static final RegistryObject<MobEffect> REVELATION_LIGHT = effect("revelation_light", 0xFFF2A0);
    public static final RegistryObject<MobEffect> HEX_SEAL_EFFECT = effect("hex_seal", 0x5A1F6E);
    public static final RegistryObject<MobEffect> SACRED_VERDICT_EFFECT = effect("sacred_verdict", 0xF5D76E);

    public static final RegistryObject<Codec<CovenantLootModifier>> COVENANT_LOOT =
            LOOT_MODIFIERS.register("covenant_acquisition", () -> CovenantLootModifier.CODEC);
    public static final RegistryObject<Codec<HumbleingBundleLootModifier>> HUMBLEING_BUNDLE_LOOT =
            LOOT_MODIFIERS.register("humbleing_bundle", () -> HumbleingBundleLootModifier.CODEC);

    /**
     * Runs once when Forge constructs the mod. Every register must be attached here, before the
     * registry events fire, or its entries are never created.
     */
    public TaldanexReliquary() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(modBus);
        EFFECTS.register(modBus);
        ReliquaryRecipeSerializers.SERIALIZERS.register(modBus);
        LOOT_MODIFIERS.register(modBus);
        // Registered as a COMMON config, so ReliquaryConfig's getters read the same values on both
        // logical sides.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ReliquaryConfig.SPEC);
        ReliquaryNetworking.register();
    }

    /**
     * Builds ids in NAMESPACE, not MODID: id("heart_obtained") gives
     * taldanex-reliquary:heart_obtained.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(NAMESPACE, path);
    }

    /**
     * The supplier defers building the CovenantItem until the item registry event, when the
     * register calls it once.
     */
    private static RegistryObject<Item> covenant(CovenantItem.Kind kind) {
        return ITEMS.register(kind.id(), () -> new CovenantItem(new Item.Properties(), kind));
    }

    private static RegistryObject<Item> item(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties()));
    }

    /**
     * Every marker effect is a VisualMarkerMobEffect in the HARMFUL category; only the name and
     * colour differ.
     */
    private static RegistryObject<MobEffect> effect(String name, int color) {
        return EFFECTS.register(name, () -> new VisualMarkerMobEffect(MobEffectCategory.HARMFUL, color));
    }

    /** Joins the effect classes to Forge's events: a cancel first, amount changes next, observers last. */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeBus {
        private ForgeBus() {
        }

        /**
         * At HIGHEST priority LifeDeath.onHurt sees the hit before every normal-priority listener,
         * including onHurt below, so any change or cancel it makes is what they receive.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onHurtGuard(LivingHurtEvent event) {
            LifeDeath.onHurt(event);
        }

        @SubscribeEvent
        public static void onHurt(LivingHurtEvent event) {
            // attacker stays null unless the source's entity is a LivingEntity, so non-living
            // sources skip the multiplier and the Hellfire check.
            LivingEntity attacker = event.getSource().m_7639_() instanceof LivingEntity living ? living : null;
            if (attacker != null) {
                // The attacker's multiplier is applied before any effect class runs, so each of
                // them sees the scaled amount: a 4-point hit with a multiplier of 1.5 arrives as
                // 6.
                event.setAmount(event.getAmount() * LifeDeath.outgoingMultiplier(attacker));
            }
            // These calls run in a fixed order, and each reads the amount left by the ones before
            // it, so reordering them changes the final damage and which cancels win.
            DivineIntervention.onProjectileHurt(event);
            HexSeal.onIncomingHurt(event);
            HexSeal.onOutgoingHurt(event);
            SacredVerdict.recordOutgoing(event);
            DivineIntervention.onIncomingHurt(event);
            Habit.onHurt(event);
            // Hellfire starts only from a hit by an Abyss Lord wearer.
            if (attacker != null && attacker != event.getEntity() && !event.isCanceled()
                    && CurioHelper.wears(attacker, ABYSS_LORD.get())) {
                // A self-hit, or a hit that an earlier handler cancelled, never adds a stack; the
                // stack records the wearer as its attacker.
                HellfireState.applyStack(event.getEntity(), attacker);
            }
        }

        /**
         * LOWEST priority puts these observers after every other listener, including other mods'
         * normal-priority ones, so they record the amount that actually goes on to be applied.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onHurtObserved(LivingHurtEvent event) {
            TrueDamageLimits.capture(event);
            SacredVerdictTrace.onHurt(event);
        }

        /**
         * LivingDamageEvent fires after the hurt event and after armor and resistance have reduced
         * the amount, so only hits that survived every hurt listener reach confirmLanding.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onDamage(LivingDamageEvent event) {
            SacredVerdict.confirmLanding(event);
            SacredVerdictTrace.onDamage(event);
        }

        /**
         * HIGHEST priority lets LifeDeath cancel a player's death before any other death listener
         * or drop logic runs.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onDeath(LivingDeathEvent event) {
            LivingEntity dead = event.getEntity();
            if (dead instanceof ServerPlayer player) {
                // A nullified death is cancelled and the method returns, so no kill credit, Hex
                // Seal or Sacred Verdict death handling happens for it.
                if (LifeDeath.tryNullify(player)) {
                    event.setCanceled(true);
                    return;
                }
                LifeDeath.onPlayerDeath(player);
                BloodDebtAltar.onDeathOrUnequip(player);
            }
            // These run for every living death, players included, once the nullify check has
            // passed.
            HexSeal.onDeath(dead);
            SacredVerdict.onDeath(dead);
            // Kill credit goes only to server players; a death caused by a mob or by no entity
            // credits nobody.
            if (event.getSource().m_7639_() instanceof ServerPlayer killer) {
                LifeDeath.onKill(killer, dead);
                BloodDebtAltar.onKill(killer, dead);
            }
        }

        /** Runs after the death table (and the bundle's modifier) was rolled. */
        @SubscribeEvent
        public static void onDrops(LivingDropsEvent event) {
            // The source's entity is passed through unchecked, so BrokenHeartDrop receives
            // whatever the source names, including no entity at all.
            BrokenHeartDrop.onDeath(event.getEntity(), event.getSource().m_7639_());
        }

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // PlayerTickEvent fires on both logical sides and in both phases, so this filter
            // limits the work to one server-side call per player per tick.
            if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
                CovenantActions.tickPlayer(player);
                Betrayal.tickPlayer(player);
                ItemObtained.tick(player);
            }
        }

        @SubscribeEvent
        public static void onLivingTick(LivingEvent.LivingTickEvent event) {
            // LivingTickEvent is not filtered by side here, so HellfireState.tick is also called
            // for client-side entities.
            HellfireState.tick(event.getEntity());
        }

        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            // Only the END phase is handled, so each of these runs exactly once per server tick.
            if (event.phase == TickEvent.Phase.END) {
                DivineIntervention.tickServer(event.getServer());
                HexSeal.tickServer(event.getServer());
                SacredVerdict.tickServer(event.getServer());
            }
        }

        @SubscribeEvent
        public static void onJoin(EntityJoinLevelEvent event) {
            // Projectile joins go to both effect classes first. Every living entity that enters a
            // level, including one loaded from a save, then has its markers reconciled.
            DivineIntervention.onProjectileJoin(event);
            SacredVerdict.onProjectileJoin(event);
            if (event.getEntity() instanceof LivingEntity living) {
                HexSeal.reconcileMarker(living);
                SacredVerdict.reconcileMarker(living);
            }
        }

        @SubscribeEvent
        public static void onLeave(EntityLeaveLevelEvent event) {
            DivineIntervention.onProjectileLeave(event);
        }

        @SubscribeEvent
        public static void onDetonate(ExplosionEvent.Detonate event) {
            DivineIntervention.onExplosionDetonate(event);
        }

        @SubscribeEvent
        public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                LifeDeath.onRespawn(player);
            }
        }

        @SubscribeEvent
        public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                // Logging in pushes the stored display, altar and death-form state to the client,
                // which would otherwise start with nothing until the next change.
                LifeDeath.syncDisplayState(player);
                BloodDebtAltar.sync(player);
                RevelationTracker.sync(player);
            }
        }

        @SubscribeEvent
        public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                // Each class drops the player's entries on logout. HexSeal and SacredVerdict have
                // no per-player forget and are only emptied at server stop.
                LifeDeath.forget(player);
                BloodDebtAltar.forget(player);
                DivineIntervention.forget(player);
                Betrayal.forget(player);
                Habit.forget(player);
                RevelationTracker.forget(player);
            }
        }

        @SubscribeEvent
        public static void onServerStopped(ServerStoppedEvent event) {
            // Every effect class is emptied when the server stops, so an integrated server started
            // again in the same JVM does not inherit the previous world's state.
            LifeDeath.clear();
            BloodDebtAltar.clear();
            DivineIntervention.clear();
            Betrayal.clear();
            Habit.clear();
            HexSeal.clear();
            SacredVerdict.clear();
            RevelationTracker.clear();
        }
    }
}
