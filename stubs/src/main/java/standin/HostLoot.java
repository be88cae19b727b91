// Host glue: death loot through the global loot modifiers, and chests opened (and filled) by a player.
package standin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecartContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * Plays the host's side of loot: death drops rolled from the victim's table, and chest or chest
 * minecart contents filled when a player opens them after a cancellable Forge interact event.
 */
public final class HostLoot {
    private HostLoot() {}

    /** Forge's modifyLoot: tags the context with the table id and runs every global loot modifier in order. */
    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation tableId, ObjectArrayList<ItemStack> loot, LootContext context) {
        context.setQueriedLootTableId(tableId);
        for (IGlobalLootModifier modifier : GameData.lootModifiers()) loot = modifier.apply(loot, context);
        return loot;
    }

    /** Rolls the victim's death table with the parameters Minecraft gives it (modifiers applied). */
    public static List<ItemStack> dropDeathLoot(LivingEntity victim, DamageSource source) {
        if (!(victim.m_9236_() instanceof ServerLevel level)) return List.of();
        Entity killer = source.m_7639_();
        LootParams.Builder params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81455_, victim)
                .m_287286_(LootContextParams.f_81460_, victim.m_20182_())
                .m_287286_(LootContextParams.f_81457_, source)
                .m_287289_(LootContextParams.f_81458_, killer)
                .m_287289_(LootContextParams.f_81459_, source.m_7640_());
        // The player and luck come from the damage source's killer, while vanilla takes them from
        // the last player to hurt the entity.
        if (killer instanceof Player player) {
            params.m_287286_(LootContextParams.f_81456_, player).m_287239_(player.m_36336_());
        }
        return GameData.lootData().m_278676_(victim.m_5743_()).getRandomItems(params.m_287235_(LootContextParamSets.ENTITY));
    }

    /**
     * A player right-clicks a container block: Forge's RightClickBlock event first (a cancel stops it),
     * then, as a chest menu opens, each half of the chest is filled from its loot table.
     */
    public static boolean openChest(ServerPlayer player, BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos))) return false;
        ServerLevel level = player.m_284548_();
        if (!(level.m_7702_(pos) instanceof RandomizableContainerBlockEntity container)) return false;
        container.unpackLootTable(player);
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof ChestBlock && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE
                && level.m_7702_(pos.m_121945_(ChestBlock.m_51584_(state))) instanceof RandomizableContainerBlockEntity other) {
            other.unpackLootTable(player);
        }
        return true;
    }

    /** A player right-clicks a chest minecart: Forge's EntityInteract event, then the cart is filled from its loot table. */
    public static boolean openCart(ServerPlayer player, AbstractMinecartContainer cart) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, cart))) return false;
        ResourceLocation table = cart.m_214142_();
        if (table != null) {
            cart.setLootTable(null);
            // The seed is always 0 here, whereas the game uses the cart's stored loot table seed.
            GameData.lootData().m_278676_(table).fill(cart, new LootParams.Builder(player.m_284548_())
                    .m_287286_(LootContextParams.f_81460_, cart.m_20182_()).m_287239_(player.m_36336_())
                    .m_287286_(LootContextParams.f_81455_, player).m_287235_(LootContextParamSets.f_81411_), 0L);
        }
        return true;
    }
}
