// Stand-in for Minecraft's FriendlyByteBuf (host stub, not the real class): a growable byte buffer.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private ByteBuffer reserve(int n) {
        if (writerIndex + n > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + n));
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, writerIndex, n);
        writerIndex += n;
        return buffer;
    }

    private ByteBuffer take(int n) {
        if (readerIndex + n > writerIndex) {
            throw new IndexOutOfBoundsException("Not enough readable bytes: " + n);
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, readerIndex, n);
        readerIndex += n;
        return buffer;
    }

    public FriendlyByteBuf writeInt(int value) {
        reserve(4).putInt(value);
        return this;
    }

    public int readInt() {
        return take(4).getInt();
    }

    public FriendlyByteBuf writeDouble(double value) {
        reserve(8).putDouble(value);
        return this;
    }

    public double readDouble() {
        return take(8).getDouble();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        reserve(1).put((byte) (value ? 1 : 0));
        return this;
    }

    public boolean readBoolean() {
        return take(1).get() != 0;
    }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            reserve(1).put((byte) (value & 0x7F | 0x80));
            value >>>= 7;
        }
        reserve(1).put((byte) value);
    }

    /**
     * No five-byte limit: continuation bytes are read until one ends or the buffer runs out, while
     * Minecraft throws once a VarInt passes five bytes.
     */
    private int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = take(1).get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    /**
     * No length check here; Minecraft's writer throws for strings over 32767 characters.
     */
    public FriendlyByteBuf m_130070_(String value) {
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        reserve(utf.length).put(utf);
        return this;
    }

    public String m_130136_(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        ByteBuffer buffer = take(length);
        String value = new String(bytes, buffer.position(), length, StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }
}
