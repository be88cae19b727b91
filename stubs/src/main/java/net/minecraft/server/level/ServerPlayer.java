// Stand-in for Minecraft's ServerPlayer: a player on the server, with its server and level.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(ServerLevel level, UUID id, String name) {
        super(level, id, name);
        f_8924_ = level.m_7654_();
    }

    public PlayerAdvancements m_8960_() { return advancements; }
    public ServerLevel m_284548_() { return (ServerLevel) level; }
}
