// Host glue standing in for Curios' inner workings: slot types from the mods' curios data, per-entity slots, equip and unequip.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class Curios {
    private static Map<String, Integer> slotSizes;
    private static Map<ResourceLocation, Set<String>> entitySlots;
    /**
     * Inventories exist only in this map and are lost when load runs again or the entity object is
     * gone; Curios saves them with the entity.
     */
    private static final Map<LivingEntity, Handler> HANDLERS = new WeakHashMap<>();

    private Curios() {}

    /** Reads data/<ns>/curios/slots/<id>.json ({"size": n}) and data/<ns>/curios/entities/*.json ({"entities": [...], "slots": [...]}). */
    public static synchronized void load() {
        slotSizes = new LinkedHashMap<>();
        entitySlots = new LinkedHashMap<>();
        for (Path data : ModLoader.roots("data")) {
            for (Path file : ModLoader.walk(data)) {
                String[] parts = data.relativize(file).toString().replace('\\', '/').split("/");
                if (parts.length != 4 || !parts[1].equals("curios") || !parts[3].endsWith(".json")) continue;
                JsonObject json = read(file);
                String name = parts[3].substring(0, parts[3].length() - 5);
                // Only size is read from a slot file; Curios also reads fields such as drop_rule
                // and add_cosmetic.
                if (parts[2].equals("slots")) slotSizes.put(name, json.has("size") ? json.get("size").getAsInt() : 1);
                if (parts[2].equals("entities")) {
                    for (JsonElement entity : json.getAsJsonArray("entities")) {
                        Set<String> slots = entitySlots.computeIfAbsent(new ResourceLocation(entity.getAsString()), k -> new LinkedHashSet<>());
                        json.getAsJsonArray("slots").forEach(slot -> slots.add(slot.getAsString()));
                    }
                }
            }
        }
        HANDLERS.clear();
    }

    private static JsonObject read(Path file) {
        try {
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The entity's curios inventory, or null when its type has no curio slots. */
    public static synchronized ICuriosItemHandler handler(LivingEntity entity) {
        if (slotSizes == null) load();
        Handler handler = HANDLERS.get(entity);
        if (handler == null) {
            Set<String> slots = entitySlots.get(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
            if (slots == null) return null;
            handler = new Handler();
            for (String slot : slots) handler.getCurios().put(slot, new Stacks(slot, slotSizes.getOrDefault(slot, 1)));
            HANDLERS.put(entity, handler);
        }
        return handler;
    }

    /** Puts stack into the slot if the item may go there (slot tag, ICurioItem.canEquip); calls onUnequip of the old stack and onEquip of the new. */
    public static boolean equip(LivingEntity entity, String slotId, int index, ItemStack stack) {
        ICuriosItemHandler handler = handler(entity);
        ICurioStacksHandler stacks = handler == null ? null : handler.getCurios().get(slotId);
        if (stacks == null || index < 0 || index >= stacks.getSlots()) return false;
        SlotContext context = new SlotContext(slotId, entity, index, false, true);
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        boolean tagged = GameData.isInTag(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("curios", slotId)), itemId)
                || GameData.isInTag(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("curios", "curio")), itemId);
        if (!tagged || stack.m_41720_() instanceof ICurioItem curio && !curio.canEquip(context, stack)) return false;
        ItemStack old = stacks.getStacks().getStackInSlot(index);
        stacks.getStacks().setStackInSlot(index, stack);
        if (!old.m_41619_() && old.m_41720_() instanceof ICurioItem curio) curio.onUnequip(context, stack, old);
        if (stack.m_41720_() instanceof ICurioItem curio) curio.onEquip(context, old, stack);
        return true;
    }

    /** Empties the slot, calling onUnequip of the stack that was there; returns that stack. */
    public static ItemStack unequip(LivingEntity entity, String slotId, int index) {
        ICurioStacksHandler stacks = handler(entity).getCurios().get(slotId);
        ItemStack old = stacks.getStacks().getStackInSlot(index);
        stacks.getStacks().setStackInSlot(index, ItemStack.f_41583_);
        if (!old.m_41619_() && old.m_41720_() instanceof ICurioItem curio) {
            curio.onUnequip(new SlotContext(slotId, entity, index, false, true), ItemStack.f_41583_, old);
        }
        return old;
    }

    /** Curios' part of the death drops: worn stacks leave their slots unless their drop rule is ALWAYS_KEEP; DESTROY ones are not dropped. */
    public static List<ItemStack> dropOnDeath(LivingEntity entity, DamageSource source, boolean recentlyHit) {
        List<ItemStack> drops = new ArrayList<>();
        ICuriosItemHandler handler = handler(entity);
        if (handler == null) return drops;
        for (ICurioStacksHandler stacks : handler.getCurios().values()) {
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack stack = stacks.getStacks().getStackInSlot(i);
                ICurio.DropRule rule = stack.m_41720_() instanceof ICurioItem curio ? curio.getDropRule(
                        new SlotContext(stacks.getIdentifier(), entity, i, false, true), source, 0, recentlyHit, stack) : ICurio.DropRule.DEFAULT;
                // DEFAULT always drops here; Curios keeps such stacks under the keepInventory game
                // rule and destroys those with Curse of Vanishing.
                if (stack.m_41619_() || rule == ICurio.DropRule.ALWAYS_KEEP) continue;
                stacks.getStacks().setStackInSlot(i, ItemStack.f_41583_);
                if (rule != ICurio.DropRule.DESTROY) drops.add(stack);
            }
        }
        return drops;
    }

    private record Handler(Map<String, ICurioStacksHandler> getCurios) implements ICuriosItemHandler {
        Handler() {
            this(new LinkedHashMap<>());
        }
    }

    private static final class Stacks implements ICurioStacksHandler, IDynamicStackHandler {
        private final String identifier;
        private final ItemStack[] stacks;

        Stacks(String identifier, int size) {
            this.identifier = identifier;
            this.stacks = new ItemStack[size];
            Arrays.fill(stacks, ItemStack.f_41583_);
        }

        @Override public IDynamicStackHandler getStacks() { return this; }

        @Override public int getSlots() { return stacks.length; }

        @Override public String getIdentifier() { return identifier; }

        @Override public ItemStack getStackInSlot(int slot) { return stacks[slot]; }

        @Override public void setStackInSlot(int slot, ItemStack stack) { stacks[slot] = stack; }
    }
}
