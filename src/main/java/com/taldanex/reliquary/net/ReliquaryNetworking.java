/*
 * Registers one SimpleChannel with three messages and wraps the sends. Blood debt and client state
 * go from the server to a single player, and the covenant action goes from the client to the
 * server. Each handler queues its work through enqueueWork and marks the packet handled at once.
 */
package com.taldanex.reliquary.net;

import com.taldanex.reliquary.TaldanexReliquary;
import com.taldanex.reliquary.client.ReliquaryClientState;
import com.taldanex.reliquary.effect.CovenantActions;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's one channel: blood debt and death-form state to the client, the covenant key to the server. */
public final class ReliquaryNetworking {
    private static final String PROTOCOL = "1";
    /**
     * Both sides accept only the exact PROTOCOL string, so a peer with a different value is
     * refused when it connects.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            TaldanexReliquary.id("main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private ReliquaryNetworking() {
    }

    public static void register() {
        // The discriminators 0 to 2 identify each message on the wire. Renumbering or reordering
        // them breaks compatibility with peers registered the old way, so PROTOCOL changes with
        // them.
        CHANNEL.registerMessage(0, BloodDebtStateMessage.class, BloodDebtStateMessage::encode,
                BloodDebtStateMessage::new, BloodDebtStateMessage::handle);
        CHANNEL.registerMessage(1, ClientStateMessage.class, ClientStateMessage::encode,
                ClientStateMessage::decode, ClientStateMessage::handle);
        // The action message carries no fields, so its encoder writes nothing and its decoder just
        // creates an empty record.
        CHANNEL.registerMessage(2, CovenantActionMessage.class, (message, buffer) -> {
        }, buffer -> new CovenantActionMessage(), CovenantActionMessage::handle);
    }

    public static void sendBloodDebtShield(ServerPlayer player, double shield) {
        send(player, new BloodDebtStateMessage(shield, false, 0.0F));
    }

    public static void sendBloodDebtQuietHealth(ServerPlayer player, double shield, float expectedHealth) {
        send(player, new BloodDebtStateMessage(shield, true, expectedHealth));
    }

    public static void sendClientState(ServerPlayer player, ClientStateMessage message) {
        send(player, message);
    }

    public static void sendCovenantAction() {
        CHANNEL.sendToServer(new CovenantActionMessage());
    }

    private static void send(ServerPlayer player, Object message) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /** Death-form view state for ReliquaryClientState, and the player's faction flags. */
    public record ClientStateMessage(boolean deathForm, int remainingTicks, int killWeight, int killRequired,
            boolean angel, boolean demon) {
        /**
         * Fields must be read in the exact order encode writes them: one boolean, three ints, then
         * two booleans.
         */
        static ClientStateMessage decode(FriendlyByteBuf buffer) {
            return new ClientStateMessage(buffer.readBoolean(), buffer.readInt(), buffer.readInt(), buffer.readInt(),
                    buffer.readBoolean(), buffer.readBoolean());
        }

        void encode(FriendlyByteBuf buffer) {
            buffer.writeBoolean(deathForm);
            buffer.writeInt(remainingTicks);
            buffer.writeInt(killWeight);
            buffer.writeInt(killRequired);
            buffer.writeBoolean(angel);
            buffer.writeBoolean(demon);
        }

        void handle(Supplier<NetworkEvent.Context> context) {
            // The state is applied inside enqueueWork, so ReliquaryClientState changes on the main
            // thread and not on the network thread.
            context.get().enqueueWork(() -> {
                ReliquaryClientState.update(deathForm, remainingTicks, killWeight, killRequired);
                ReliquaryClientState.updateFaction(angel, demon);
            });
            context.get().setPacketHandled(true);
        }
    }

    /** The covenant action key was pressed; the server runs the worn covenant's action. */
    public record CovenantActionMessage() {
        void handle(Supplier<NetworkEvent.Context> context) {
            // The sender is read before the work is queued. When there is no sending player it is
            // null, and then no action runs.
            ServerPlayer sender = context.get().getSender();
            context.get().enqueueWork(() -> {
                if (sender != null) {
                    CovenantActions.perform(sender);
                }
            });
            context.get().setPacketHandled(true);
        }
    }
}
