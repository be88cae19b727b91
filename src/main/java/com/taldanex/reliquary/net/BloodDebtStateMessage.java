/*
 * Network message that carries blood-debt shield and quiet-target values to the client, where
 * handle applies them to ClientBloodDebtState. The values are written as a double, a boolean and a
 * float, and they are read back in that same order.
 */
package com.taldanex.reliquary.net;

import com.taldanex.reliquary.client.ClientBloodDebtState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class BloodDebtStateMessage {
    private final double shield;
    private final boolean hasQuietTarget;
    private final float quietHealthTarget;

    public BloodDebtStateMessage(double shield, boolean hasQuietTarget, float quietHealthTarget) {
        // Negative inputs are clamped to zero in both constructors; for example, a shield of -2.5
        // becomes 0.0.
        this.shield = Math.max(0.0D, shield);
        this.hasQuietTarget = hasQuietTarget;
        this.quietHealthTarget = Math.max(0.0F, quietHealthTarget);
    }

    public BloodDebtStateMessage(FriendlyByteBuf buffer) {
        // Reads the fields in the exact order encode writes them. Changing one side without the
        // other misreads the packet.
        this(buffer.readDouble(), buffer.readBoolean(), buffer.readFloat());
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeDouble(shield);
        buffer.writeBoolean(hasQuietTarget);
        buffer.writeFloat(quietHealthTarget);
    }

    /**
     * Queues the values into client state on the main thread, then marks the packet handled.
     */
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientBloodDebtState.update(shield, hasQuietTarget, quietHealthTarget));
        context.setPacketHandled(true);
    }
}
