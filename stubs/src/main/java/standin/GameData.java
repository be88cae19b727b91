// Host glue: loads data/** from the classpath as the game would (tags, damage types, loot, recipes, advancements).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.storage.loot.LootDataResolver;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Rebuilds the tag, recipe, loot table, loot modifier and advancement stores from every data/ file
 * on the classpath, clearing them first on each load. It also registers damage types into the
 * built-in registry and answers tag queries by following nested #tag references. load must run
 * after registration, since recipe serializers and loot modifier codecs are looked up in
 * registries.
 */
public final class GameData {
    private static final Gson GSON = new Gson();
    /** Tag entries by registry folder ("items", "entity_types", "damage_type") and tag id. */
    private static final Map<String, Map<ResourceLocation, List<String>>> TAGS = new HashMap<>();
    private static final RecipeManager RECIPES = new RecipeManager();
    private static final LootDataResolver LOOT = new LootDataResolver();
    private static final List<IGlobalLootModifier> LOOT_MODIFIERS = new ArrayList<>();
    private static final Map<ResourceLocation, Advancement> ADVANCEMENTS = new LinkedHashMap<>();

    private GameData() {}

    public static RecipeManager recipes() { return RECIPES; }

    public static LootDataResolver lootData() { return LOOT; }

    public static List<IGlobalLootModifier> lootModifiers() { return LOOT_MODIFIERS; }

    /** The advancement loaded from data/<namespace>/advancements/<path>.json, or null. */
    public static Advancement advancement(ResourceLocation id) { return ADVANCEMENTS.get(id); }

    /** Reads every data/<namespace>/... file on the classpath; call after registration. */
    public static synchronized void load() {
        TAGS.clear();
        RECIPES.clear();
        LOOT.clear();
        LOOT_MODIFIERS.clear();
        ADVANCEMENTS.clear();
        Registry<DamageType> damageTypes = RegistryAccess.f_243945_.m_175515_(Registries.f_268580_);
        DamageTypes.VANILLA.forEach((key, type) -> {
            if (!damageTypes.containsKey(key.m_135782_())) Registry.register(damageTypes, key.m_135782_(), type);
        });
        List.of(RecipeSerializer.SHAPED_RECIPE, RecipeSerializer.SHAPELESS_RECIPE); // registers the vanilla crafting serializers
        Map<String, List<Path>> files = dataFiles();
        files.forEach((relative, paths) -> {
            String namespace = relative.substring(0, relative.indexOf('/'));
            String rest = relative.substring(namespace.length() + 1);
            int slash = rest.indexOf('/');
            if (slash < 0 || !rest.endsWith(".json")) return;
            String kind = rest.substring(0, slash);
            String path = rest.substring(slash + 1, rest.length() - 5);
            for (Path file : paths) {
                JsonObject json = read(file);
                switch (kind) {
                    case "tags" -> addTag(namespace, path, json);
                    case "damage_type" -> {
                        ResourceLocation id = new ResourceLocation(namespace, path);
                        // Only message_id and exhaustion are read, so scaling, effects or a death
                        // message type in the file are ignored, unlike the game, which reads them
                        // all.
                        if (!damageTypes.containsKey(id)) Registry.register(damageTypes, id, new DamageType(
                                json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
                    }
                    case "loot_tables" -> LOOT.put(LootTable.fromJson(new ResourceLocation(namespace, path), json));
                    case "recipes" -> addRecipe(new ResourceLocation(namespace, path), json);
                    case "advancements" -> ADVANCEMENTS.put(new ResourceLocation(namespace, path),
                            new Advancement(new ResourceLocation(namespace, path), json.getAsJsonObject("criteria").keySet()));
                    default -> { }
                }
            }
        });
        List<Path> globalList = files.getOrDefault("forge/loot_modifiers/global_loot_modifiers.json", List.of());
        Registry<com.mojang.serialization.Codec<? extends IGlobalLootModifier>> codecs = Registry.byKey(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        for (Path list : globalList) {
            JsonObject json = read(list);
            if (json.has("replace") && json.get("replace").getAsBoolean()) LOOT_MODIFIERS.clear();
            for (JsonElement entry : json.getAsJsonArray("entries")) {
                ResourceLocation id = new ResourceLocation(entry.getAsString());
                for (Path file : files.get(id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json")) {
                    JsonObject modifier = read(file);
                    var codec = codecs.get(new ResourceLocation(modifier.get("type").getAsString()));
                    if (codec == null) throw new IllegalStateException("No loot modifier codec for " + modifier.get("type"));
                    LOOT_MODIFIERS.add(codec.decode(modifier));
                }
            }
        }
    }

    private static void addRecipe(ResourceLocation id, JsonObject json) {
        // An unknown recipe type throws here and stops the whole load, while the game logs and
        // skips it; Forge recipe conditions are never checked, so a conditional recipe always
        // loads.
        RecipeSerializer<?> serializer = BuiltInRegistries.f_256769_.get(new ResourceLocation(json.get("type").getAsString()));
        if (serializer == null) throw new IllegalStateException("Unknown recipe serializer " + json.get("type") + " for " + id);
        try {
            RECIPES.add(serializer.m_6729_(id, json));
        } catch (RuntimeException e) {
            System.err.println("Parsing error loading recipe " + id + ": " + e.getMessage()); // skipped, as the game does
        }
    }

    private static void addTag(String namespace, String path, JsonObject json) {
        int slash = path.indexOf('/');
        Map<ResourceLocation, List<String>> folder = TAGS.computeIfAbsent(path.substring(0, slash), k -> new HashMap<>());
        List<String> values = folder.computeIfAbsent(new ResourceLocation(namespace, path.substring(slash + 1)), k -> new ArrayList<>());
        if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
        for (JsonElement value : json.getAsJsonArray("values")) {
            // An object entry always adds its id even when marked not required, unlike the game,
            // which drops an optional entry whose target is absent.
            values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
        }
    }

    private static String folder(TagKey<?> tag) {
        String registry = tag.registry().m_135782_().m_135815_();
        return switch (registry) {
            case "item", "block", "entity_type", "fluid", "game_event" -> registry + "s";
            default -> registry;
        };
    }

    /** The ids in the tag, with nested #tags resolved. */
    public static Set<ResourceLocation> tagMembers(TagKey<?> tag) {
        Set<ResourceLocation> out = new HashSet<>();
        collect(TAGS.getOrDefault(folder(tag), Map.of()), tag.location(), out, new HashSet<>());
        return out;
    }

    private static void collect(Map<ResourceLocation, List<String>> folder, ResourceLocation tag, Set<ResourceLocation> out,
                                Set<ResourceLocation> seen) {
        if (!seen.add(tag)) return;
        for (String value : folder.getOrDefault(tag, List.of())) {
            if (value.startsWith("#")) collect(folder, new ResourceLocation(value.substring(1)), out, seen);
            else out.add(new ResourceLocation(value));
        }
    }

    public static boolean isInTag(TagKey<?> tag, ResourceLocation id) {
        return id != null && tagMembers(tag).contains(id);
    }

    private static JsonObject read(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            return GSON.fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every file under a data/ folder of the classpath, by its path below data/ (sorted, so loading is stable). */
    private static Map<String, List<Path>> dataFiles() {
        Map<String, List<Path>> files = new TreeMap<>();
        for (Path root : ModLoader.roots("data")) {
            for (Path file : ModLoader.walk(root)) {
                files.computeIfAbsent(root.relativize(file).toString().replace('\\', '/'), k -> new ArrayList<>()).add(file);
            }
        }
        return files;
    }
}
