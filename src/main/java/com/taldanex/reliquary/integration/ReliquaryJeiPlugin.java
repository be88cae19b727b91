/*
 * Registers JEI info pages for the covenant pools, the humbleing bundle and each group in
 * JeiInfoPageGroups, with numbers filled in from ReliquaryConfig. It also lets RecipeVisibility
 * hide or show crafting recipes in JEI. Once JEI's runtime is available, apply is handed to
 * RecipeVisibility. apply turns a map of recipe ids to wanted visibility into the set of
 * type-and-recipe pairs that should be hidden, then hides or unhides only the difference from the
 * previous set. hiddenBindings holds that previous set and is reset together with the runtime when
 * JEI goes away.
 */
package com.taldanex.reliquary.integration;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.config.ReliquaryConfig;
import com.taldanex.reliquary.effect.EvilUnlock;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;

@JeiPlugin
public class ReliquaryJeiPlugin implements IModPlugin {
    /**
     * Null until JEI reports its runtime and again after it goes away; apply returns false while
     * it is null.
     */
    private IJeiRuntime runtime;
    /**
     * Pairs currently hidden by this plugin, so each apply can undo only what it hid before.
     */
    private final Set<HiddenBinding> hiddenBindings = new HashSet<>();

    /**
     * Record equality compares the type and the recipe with equals, which lets set lookups find a
     * pair hidden by an earlier apply.
     */
    private record HiddenBinding(RecipeType<?> recipeType, Object recipe) {
    }

    @Override
    public ResourceLocation getPluginUid() {
        return TaldanexReliquary.id("jei");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // The runtime is stored before the applier is registered, since apply returns false
        // without it.
        this.runtime = jeiRuntime;
        RecipeVisibility.setApplier(this::apply);
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // LIFE_DEATH is listed in both the angel and the demon pool.
        List<ItemStack> angel = List.of(new ItemStack(TaldanexReliquary.LIFE_DEATH.get()), new ItemStack(
                TaldanexReliquary.DIVINE_INTERVENTION.get()), new ItemStack(TaldanexReliquary.SACRED_VERDICT.get()));
        List<ItemStack> demon = List.of(new ItemStack(TaldanexReliquary.LIFE_DEATH.get()), new ItemStack(
                TaldanexReliquary.BLOOD_DEBT_ALTAR.get()), new ItemStack(TaldanexReliquary.HEX_SEAL.get()));
        registerCovenantPool(registration, angel, "angel");
        registerCovenantPool(registration, demon, "demon");
        registerHumbleingBundleInfo(registration);
        registerSystemInfoPages(registration);
    }

    @Override
    public void onRuntimeUnavailable() {
        // The applier is removed before the runtime and the set are cleared; the emptied set means
        // the next runtime starts with nothing recorded as hidden.
        RecipeVisibility.clearApplier();
        this.runtime = null;
        hiddenBindings.clear();
    }

    /**
     * Returns false and changes nothing when JEI or the client world is absent, when any id does
     * not resolve to a crafting recipe, or when JEI lists no categories; otherwise it applies the
     * whole map and returns true.
     */
    private boolean apply(Map<ResourceLocation, Boolean> wanted) {
        Minecraft client = Minecraft.m_91087_();
        if (runtime == null || client.f_91073_ == null) {
            return false;
        }
        Map<ResourceLocation, CraftingRecipe> recipes = new LinkedHashMap<>();
        // Every id is resolved before anything is hidden, so a single unknown or non-crafting id
        // aborts the whole update.
        for (Map.Entry<ResourceLocation, Boolean> entry : wanted.entrySet()) {
            var recipe = client.f_91073_.m_7465_().m_44043_(entry.getKey())
                    .filter(CraftingRecipe.class::isInstance)
                    .map(CraftingRecipe.class::cast)
                    .orElse(null);
            if (recipe == null) {
                return false;
            }
            recipes.put(entry.getKey(), recipe);
        }
        List<IRecipeCategory<?>> categories =
                runtime.getRecipeManager().createRecipeCategoryLookup().get().toList();
        if (categories.isEmpty()) {
            return false;
        }

        Set<HiddenBinding> desiredHidden = new HashSet<>();
        boolean includesVanillaCrafting = false;
        for (IRecipeCategory<?> category : categories) {
            RecipeType<?> type = category.getRecipeType();
            // The vanilla crafting type is always covered: if no category reports it, it is
            // collected separately below.
            includesVanillaCrafting |= RecipeTypes.CRAFTING.equals(type);
            collectHiddenBindings(desiredHidden, type, wanted, recipes);
        }
        if (!includesVanillaCrafting) {
            collectHiddenBindings(desiredHidden, RecipeTypes.CRAFTING, wanted, recipes);
        }

        // Only the difference is sent to JEI. Example: with {A} hidden before and a map of A true
        // and B false, A is unhidden and B hidden, leaving {B}.
        for (HiddenBinding binding : hiddenBindings) {
            if (!desiredHidden.contains(binding)) {
                setHidden(binding, false);
            }
        }
        for (HiddenBinding binding : desiredHidden) {
            if (!hiddenBindings.contains(binding)) {
                setHidden(binding, true);
            }
        }
        hiddenBindings.clear();
        hiddenBindings.addAll(desiredHidden);
        return true;
    }

    private static void collectHiddenBindings(
            Set<HiddenBinding> target, RecipeType<?> recipeType,
            Map<ResourceLocation, Boolean> wanted, Map<ResourceLocation, CraftingRecipe> recipes) {
        for (Map.Entry<ResourceLocation, CraftingRecipe> entry : recipes.entrySet()) {
            CraftingRecipe recipe = entry.getValue();
            // A recipe is bound to a type only when its id maps to false and it is an instance of
            // that type's recipe class, so one recipe can be hidden under several categories.
            if (!wanted.getOrDefault(entry.getKey(), true)
                    && recipeType.getRecipeClass().isInstance(recipe)) {
                target.add(new HiddenBinding(recipeType, recipe));
            }
        }
    }

    /**
     * Raw types let one method pass a binding whose type parameter is unknown to the typed hide
     * and unhide calls.
     */
    @SuppressWarnings("unchecked")
    private void setHidden(HiddenBinding binding, boolean hidden) {
        RecipeType type = binding.recipeType();
        List recipes = List.of(binding.recipe());
        if (hidden) {
            runtime.getRecipeManager().hideRecipes(type, recipes);
        } else {
            runtime.getRecipeManager().unhideRecipes(type, recipes);
        }
    }

    private static void registerCovenantPool(IRecipeRegistration registration, List<ItemStack> items, String route) {
        // Config values are read here and baked into the page text. Example: chance 15 and pity 10
        // give the odds line with "15%" and 10; a pity of 0 or less switches to the no_pity line.
        int chance = ReliquaryConfig.covenantLootChancePercent();
        int pity = ReliquaryConfig.covenantPityChests();
        Component odds = pity > 0
                ? text("covenant.odds", chance + "%", pity)
                : text("covenant.no_pity", chance + "%");
        registration.addItemStackInfo(items, text("covenant." + route), odds, text("covenant.neutral"));
    }

    /**
     * The natural loot chance fills the acquire line and the extra loot chance fills the effect
     * line.
     */
    private static void registerHumbleingBundleInfo(IRecipeRegistration registration) {
        int extraChance = ReliquaryConfig.humbleingBundleExtraLootChancePercent();
        int naturalChance = ReliquaryConfig.humbleingBundleNaturalLootChancePercent();
        registration.addItemStackInfo(
                new ItemStack(TaldanexReliquary.HUMBLEING_BUNDLE.get()),
                text("humbleing_bundle.acquire", naturalChance),
                text("humbleing_bundle.effect", extraChance),
                text("humbleing_bundle.reward"),
                text("humbleing_bundle.limits"));
    }

    /**
     * Registers one page per group key from JeiInfoPageGroups; pageItems returns an empty list for
     * a key that is not in the groups.
     */
    private static void registerSystemInfoPages(IRecipeRegistration registration) {
        registerSinSystemInfo(registration);
        registerSatanicBibleInfo(registration);
        registerPentagramInfo(registration);
        registerActOfContritionInfo(registration);
        registerGenesisInfo(registration);
        registerGoldenRazorInfo(registration);
        registerThePactInfo(registration);
        registerSixAndMarkInfo(registration);
        registerSalvationInfo(registration);
        registerHolyLightInfo(registration);
        registerHeartMaterialsInfo(registration);
    }

    private static void registerSinSystemInfo(IRecipeRegistration registration) {
        registration.addItemStackInfo(
                pageItems("sin_system"),
                text("sin_system.1"),
                text("sin_system.2"),
                text("sin_system.3"),
                text("sin_system.4"),
                text("sin_system.5"));
    }

    private static void registerSatanicBibleInfo(IRecipeRegistration registration) {
        registration.addItemStackInfo(
                pageItems("satanic_bible"),
                text("satanic_bible.1"),
                text("satanic_bible.2"),
                text("satanic_bible.3",
                        format(ReliquaryConfig.satanicBibleBlackHearts()),
                        ReliquaryConfig.satanicRefillSeconds()),
                text("satanic_bible.4",
                        format(ReliquaryConfig.satanicShatterRadius()),
                        format(ReliquaryConfig.satanicShatterDamage())),
                text("satanic_bible.5"));
    }

    private static void registerPentagramInfo(IRecipeRegistration registration) {
        registration.addItemStackInfo(
                pageItems("pentagram"),
                text("pentagram.1", format(ReliquaryConfig.pentagramAttackDamage())),
                text("pentagram.2", ReliquaryConfig.pentagramMessageSeconds()),
                text("pentagram.3"),
                text("pentagram.4"),
                text("pentagram.5"));
    }

    private static void registerActOfContritionInfo(IRecipeRegistration registration) {
        registration.addItemStackInfo(
                pageItems("act_of_contrition"),
                text("act_of_contrition.1"),
                text("act_of_contrition.2"),
                text("act_of_contrition.3"),
                text("act_of_contrition.4"),
                text("act_of_contrition.5"));
    }

    private static void registerGenesisInfo(IRecipeRegistration registration) {
        registration.addItemStackInfo(
                pageItems("genesis"),
                text("genesis.1"),
                text("genesis.2"),
                text("genesis.3"),
                text("genesis.4"),
                text("genesis.5"));
    }

    /**
     * Cooldown ticks are divided by 20 to show seconds, e.g. 30 ticks gives "1.5" and 40 gives
     * "2".
     */
    private static void registerGoldenRazorInfo(IRecipeRegistration registration) {
        registration.addItemStackInfo(
                pageItems("golden_razor"),
                text("golden_razor.1", format(ReliquaryConfig.razorCooldownTicks() / 20.0)),
                text("golden_razor.2", format(ReliquaryConfig.razorDamage())),
                text("golden_razor.3"));
    }

    /**
     * The lifesteal threshold is passed as a raw curse count, while the percentages go through
     * format.
     */
    private static void registerThePactInfo(IRecipeRegistration registration) {
        registration.addItemStackInfo(
                pageItems("the_pact"),
                text("the_pact.1"),
                text("the_pact.2"),
                text("the_pact.3",
                        format(ReliquaryConfig.pactHealthPerCursePercent()),
                        format(ReliquaryConfig.pactSpeedPerCursePercent()),
                        format(ReliquaryConfig.pactSpeedCapPercent())),
                text("the_pact.4"),
                text("the_pact.5",
                        ReliquaryConfig.pactLifestealCurseThreshold(),
                        format(ReliquaryConfig.pactLifestealPercent()),
                        format(ReliquaryConfig.pactLifestealPerExtraCursePercent()),
                        format(ReliquaryConfig.pactLifestealCapPercent())));
    }

    /**
     * The fourth line's number comes from EvilUnlock.THE_MARK rather than from config.
     */
    private static void registerSixAndMarkInfo(IRecipeRegistration registration) {
        registration.addItemStackInfo(
                pageItems("six_and_mark"),
                text("six_and_mark.1"),
                text("six_and_mark.2"),
                text("six_and_mark.3"),
                text("six_and_mark.4", EvilUnlock.THE_MARK.threshold()),
                text("six_and_mark.5"));
    }

    /**
     * The salvation damage value is passed unformatted, unlike the radius and times.
     */
    private static void registerSalvationInfo(IRecipeRegistration registration) {
        registration.addItemStackInfo(
                pageItems("salvation"),
                text("salvation.1", format(ReliquaryConfig.salvationRadius())),
                text("salvation.2",
                        format(ReliquaryConfig.salvationLockSeconds()),
                        ReliquaryConfig.salvationDamage(),
                        format(ReliquaryConfig.salvationCooldownSeconds())),
                text("salvation.3"),
                text("salvation.4"));
    }

    private static void registerHolyLightInfo(IRecipeRegistration registration) {
        registration.addItemStackInfo(
                pageItems("holy_light"),
                text("holy_light.1",
                        ReliquaryConfig.holyLightChancePercent(),
                        ReliquaryConfig.holyLightChancePercentGodhead()),
                text("holy_light.2", ReliquaryConfig.holyLightDamagePercent()),
                text("holy_light.3"),
                text("holy_light.4"));
    }

    private static void registerHeartMaterialsInfo(IRecipeRegistration registration) {
        registration.addItemStackInfo(
                pageItems("heart_materials"),
                text("heart_materials.1"),
                text("heart_materials.2"),
                text("heart_materials.3",
                        format(ReliquaryConfig.heartShardDropChance()),
                        format(ReliquaryConfig.heartShardBossChance()),
                        format(ReliquaryConfig.heartShardDragonChance())),
                text("heart_materials.4"),
                text("heart_materials.5"));
    }

    /**
     * Near-whole numbers print without a decimal point, and others are rounded to one decimal.
     * Examples: 3.0000001 gives "3", 2.46 gives "2.5", 0.04 gives "0.0".
     */
    private static String format(double value) {
        return Math.abs(value - Math.rint(value)) < 0.000001D
                ? String.valueOf((long) Math.rint(value))
                : String.valueOf(Math.round(value * 10.0D) / 10.0D);
    }

    /**
     * Builds one ItemStack per item in the named group and calls JeiInfoPageGroups.all each time;
     * an unknown key gives an empty list.
     */
    private static List<ItemStack> pageItems(String key) {
        return JeiInfoPageGroups.all().getOrDefault(key, List.of()).stream()
                .map(ItemStack::new)
                .toList();
    }

    private static Component text(String key, Object... arguments) {
        // Keys are prefixed with "jei.taldanex-reliquary.", and the arguments fill the translation
        // placeholders in order.
        return Component.m_237110_("jei.taldanex-reliquary." + key, arguments);
    }
}
