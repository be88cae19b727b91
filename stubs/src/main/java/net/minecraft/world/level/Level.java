// Stand-in for Minecraft's Level: game time, entities, blocks and block entities, sounds, explosions and ray clips.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final BlockState AIR = new Block().m_49966_();

    public record Sound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public record Experience(Vec3 position, int amount) {}

    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    protected long gameTime;
    public final RandomSource f_46441_ = RandomSource.create();
    private final DamageSources damageSources = new DamageSources(RegistryAccess.f_243945_);
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    public final List<Sound> sounds = new ArrayList<>();
    public final List<Experience> experience = new ArrayList<>();

    public Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.clientSide = clientSide;
        this.dimension = dimension;
    }

    public boolean m_5776_() { return clientSide; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public long m_46467_() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }
    public RandomSource m_213780_() { return f_46441_; }
    public DamageSources m_269111_() { return damageSources; }
    public RegistryAccess m_9598_() { return RegistryAccess.f_243945_; }
    public MinecraftServer m_7654_() { return null; }
    public RecipeManager m_7465_() { return standin.GameData.recipes(); }

    // --- blocks
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, AIR); }
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }
    /**
     * Only the map changes, unlike Minecraft, where neighbours are updated and a replaced block
     * loses its block entity.
     */
    public void setBlock(BlockPos pos, BlockState state) {
        if (state == AIR) blocks.remove(pos);
        else blocks.put(pos, state);
    }
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.m_142339_(this);
        blockEntities.put(blockEntity.m_58899_(), blockEntity);
    }
    public void removeBlock(BlockPos pos) {
        blocks.remove(pos);
        blockEntities.remove(pos);
    }

    /** Walks the segment in small steps; every non-air block counts as a full solid cube. */
    public BlockHitResult m_45547_(ClipContext context) {
        // Unlike Minecraft, the block and fluid modes and the entity in the context are ignored,
        // and the hit point is the first sample inside a block, so it can lie up to 0.05 past the
        // face.
        Vec3 from = context.from(), delta = context.to().m_82546_(from);
        int steps = (int) Math.ceil(Math.sqrt(delta.m_82556_()) / 0.05);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_(steps == 0 ? 0 : (double) i / steps));
            BlockPos pos = BlockPos.m_274446_(point);
            if (blocks.containsKey(pos)) return new BlockHitResult(point, pos, false);
        }
        return new BlockHitResult(context.to(), BlockPos.m_274446_(context.to()), true);
    }

    // --- entities
    public boolean m_7967_(Entity entity) {
        // An entity whose UUID is already present replaces the old one here, unlike Minecraft,
        // which refuses the new one.
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entity.setLevel(this);
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_20148_()) != null) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    public Entity getEntity(UUID id) { return entities.get(id); }
    public List<Entity> allEntities() { return List.copyOf(entities.values()); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e != except && e.m_20191_().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Sounds are only recorded in this list, never played or sent.
        sounds.add(new Sound(except, x, y, z, sound, source, volume, pitch));
    }

    public void awardExperience(Vec3 position, int amount) {
        if (amount > 0) experience.add(new Experience(position, amount));
    }

    /** An explosion as vanilla does it: blocks in the radius, entities in twice the radius, Detonate, then damage. */
    public Explosion explode(Entity source, double x, double y, double z, float radius) {
        // Unlike Minecraft, no ExplosionEvent.Start is posted, every non-air block centre in the
        // radius is taken whatever its resistance, entities count as fully exposed, and nothing
        // gets knockback, fire or drops.
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        Vec3 center = explosion.getPosition();
        for (BlockPos pos : blocks.keySet()) if (Vec3.m_82512_(pos).m_82557_(center) <= radius * radius) explosion.getToBlow().add(pos);
        double reach = radius * 2.0;
        List<Entity> affected = getEntities(source, new AABB(center, center).m_82400_(reach + 1), e -> Math.sqrt(e.m_20238_(center)) <= reach);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, affected, explosion.getToBlow()));
        for (Entity e : affected) {
            double impact = 1.0 - Math.sqrt(e.m_20238_(center)) / reach;
            e.m_6469_(damageSources.explosion(source, source), (float) (int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
        }
        explosion.getToBlow().forEach(this::removeBlock);
        return explosion;
    }
}
