// Stand-in for Forge's NetworkEvent: the Context handed to a message handler on the receiving side.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }

        /** Server-bound work runs on the server's task queue; client-bound work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Runnable task = () -> {
                work.run();
                done.complete(null);
            };
            MinecraftServer server = sender == null ? null : sender.m_20194_();
            // With no sender, work runs at once on the calling thread; Forge queues client-bound
            // work on the client's main thread.
            if (server != null) server.execute(task);
            else task.run();
            return done;
        }
    }
}
