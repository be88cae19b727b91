// Stand-in for Forge's SimpleChannel: messages are encoded, decoded and handled inside this JVM.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private record Codec<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();
    /** Host-internal: every message that reached the client, in order. */
    public final List<Object> clientReceived = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        codecs.put(type, new Codec<>(id, encoder, decoder, handler));
    }

    /** Client-bound: reaches the client when the client's player is one of the targets. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        var local = Minecraft.m_91087_().f_91074_;
        for (ServerPlayer player : target.players().get()) {
            // Messages reach only the local client's own player and are dropped when there is no
            // client player; Forge sends to each target over its connection.
            if (local == null || !local.m_20148_().equals(player.m_20148_())) continue;
            M decoded = transfer(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
            clientReceived.add(decoded);
        }
    }

    /** Server-bound: the sender is the server player with the client player's UUID. */
    public <M> void sendToServer(M message) {
        var local = Minecraft.m_91087_().f_91074_;
        ServerPlayer sender = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_().stream()
                .filter(p -> p.m_20148_().equals(local.m_20148_())).findFirst().orElseThrow();
        transfer(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    @SuppressWarnings("unchecked")
    private <M> M transfer(M message, NetworkEvent.Context context) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.writeByte(codec.id);
        codec.encoder.accept(message, buffer);
        int id = buffer.readByte();
        Codec<M> received = (Codec<M>) codecs.values().stream().filter(c -> c.id == id).findFirst().orElseThrow();
        M decoded = received.decoder.apply(buffer);
        received.handler.accept(decoded, () -> context);
        return decoded;
    }
}
