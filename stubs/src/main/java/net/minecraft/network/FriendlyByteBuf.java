// Stand-in for Minecraft's FriendlyByteBuf: Minecraft's encodings over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf source) {
        this.buf = source;
    }

    public FriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    public int readableBytes() { return buf.readableBytes(); }
    public byte readByte() { return buf.readByte(); }
    public boolean readBoolean() { return buf.readBoolean(); }
    public int readInt() { return buf.readInt(); }
    public long readLong() { return buf.readLong(); }
    public float readFloat() { return buf.readFloat(); }
    public double readDouble() { return buf.readDouble(); }
    public void readBytes(byte[] into) { buf.readBytes(into); }
    public FriendlyByteBuf writeByte(int value) { buf.writeByte(value); return this; }
    public FriendlyByteBuf writeBoolean(boolean value) { buf.writeBoolean(value); return this; }
    public FriendlyByteBuf writeInt(int value) { buf.writeInt(value); return this; }
    public FriendlyByteBuf writeLong(long value) { buf.writeLong(value); return this; }
    public FriendlyByteBuf writeFloat(float value) { buf.writeFloat(value); return this; }
    public FriendlyByteBuf writeDouble(double value) { buf.writeDouble(value); return this; }
    public FriendlyByteBuf writeBytes(byte[] bytes) { buf.writeBytes(bytes); return this; }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /**
     * No length limit here; Minecraft throws once a VarInt passes five bytes.
     */
    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            value |= (b & 127) << shift;
            if ((b & 128) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        // No cap here; Minecraft's readUtf rejects strings over 32767 characters.
        byte[] bytes = new byte[readVarInt()];
        readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }

    public ResourceLocation readResourceLocation() { return new ResourceLocation(readUtf()); }

    public <E extends Enum<E>> FriendlyByteBuf writeEnum(E value) { return writeVarInt(value.ordinal()); }

    public <E extends Enum<E>> E readEnum(Class<E> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeItem(net.minecraft.world.item.ItemStack stack) {
        writeBoolean(!stack.m_41619_());
        if (!stack.m_41619_()) {
            // Writes the id as text and no NBT; Minecraft writes the numeric registry id, then the
            // count, then the stack's tag.
            writeResourceLocation(net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
            writeByte(stack.m_41613_());
        }
        return this;
    }

    public net.minecraft.world.item.ItemStack readItem() {
        if (!readBoolean()) return net.minecraft.world.item.ItemStack.f_41583_;
        return new net.minecraft.world.item.ItemStack(
                net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(readResourceLocation()), readByte());
    }
}
