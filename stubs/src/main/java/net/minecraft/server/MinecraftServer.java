// Stand-in for Minecraft's MinecraftServer: levels, player list, tick count, a task queue and the server tick loop.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private int tickCount;

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        ServerLifecycleHooks.setCurrentServer(this);
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel m_129783_() { return overworld(); }
    public Collection<ServerLevel> m_129785_() { return levels.values(); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel addLevel(ResourceKey<Level> key) { return levels.computeIfAbsent(key, k -> new ServerLevel(this, k)); }
    public int m_129921_() { return tickCount; }
    public PlayerList m_6846_() { return playerList; }
    public RegistryAccess m_206579_() { return RegistryAccess.f_243945_; }
    public ServerAdvancementManager m_129889_() { return advancements; }

    @Override public void execute(Runnable task) { tasks.add(task); }

    public void addPlayer(ServerPlayer player) {
        playerList.m_11314_().add(player);
        player.m_9236_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void removePlayer(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.m_11314_().remove(player);
        player.m_9236_().removeEntity(player);
    }

    /** Brings a dead player back to full health in its level and fires PlayerRespawnEvent. */
    public void respawn(ServerPlayer player) {
        // The same player object is revived here; Minecraft's respawn replaces it with a new
        // ServerPlayer.
        player.revive();
        if (player.m_9236_().getEntity(player.m_20148_()) == null) player.m_9236_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    /** One server tick: queued tasks, ServerTickEvent START, level and entity ticks, END, then the clocks advance. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        // Here the tick count and game time rise after END; in Minecraft the count rises just
        // after START, and each level's game time rises in its own tick before its entities tick.
        tickCount++;
        for (ServerLevel level : levels.values()) level.setGameTime(level.m_46467_() + 1);
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
