// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer with the game's var-int and string encoding.
package net.minecraft;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

public class class_2540 extends WrappedByteBuf {
    public class_2540(ByteBuf buf) { super(buf); }

    /** An int in 7-bit groups, low group first, the high bit of each byte saying that more follow. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }
    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new DecoderException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** A string of at most maxLength characters: its UTF-8 length as a var-int, then the bytes. */
    public class_2540 method_10788(String s, int maxLength) {
        if (s.length() > maxLength) throw new EncoderException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }
    public String method_10800(int maxLength) {
        int n = method_10816();
        if (n < 0 || n > maxLength * 3) throw new DecoderException("The received encoded string buffer length is out of bounds: " + n);
        if (n > readableBytes()) throw new DecoderException("Not enough bytes in buffer, expected " + n + ", but got " + readableBytes());
        byte[] bytes = new byte[n];
        readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new DecoderException("The received string is longer than allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public class_2540 method_52940(double value) {
        writeDouble(value);
        return this;
    }
    public class_2540 method_52941(float value) {
        writeFloat(value);
        return this;
    }
}
