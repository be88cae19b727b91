// Stand-in for Minecraft's ServerLevel: a server-side level that ticks its entities and records sent particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level {
    public record Particle(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}

    private final MinecraftServer server;
    public final List<Particle> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    public Entity m_8791_(UUID id) { return getEntity(id); }
    public Iterable<Entity> m_8583_() { return allEntities(); }

    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new Particle(type, x, y, z, count, dx, dy, dz, speed));
        // Counts every player in the level; Minecraft counts only players near enough to be sent
        // the packet.
        return (int) entities.values().stream().filter(e -> e instanceof ServerPlayer).count();
    }

    /** Ticks every entity; players get PlayerTickEvent START and END around their tick. */
    public void tick() {
        for (Entity e : allEntities()) {
            if (e.m_213877_()) continue;
            if (e instanceof Player player) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                e.tick();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            } else {
                e.tick();
            }
        }
    }
}
