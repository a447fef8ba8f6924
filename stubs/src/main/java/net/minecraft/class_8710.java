// Stand-in for Minecraft's CustomPacketPayload: a payload that names its type (a channel id).
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

import io.netty.buffer.ByteBuf;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** A codec from a writer that takes the value first and a reader. */
    static <B extends ByteBuf, T extends class_8710> class_9139<B, T> method_56484(BiConsumer<T, B> writer, Function<B, T> reader) {
        return new class_9139<>() {
            @Override public T decode(B buf) { return reader.apply(buf); }
            @Override public void encode(B buf, T value) { writer.accept(value, buf); }
        };
    }

    /** A payload type: the channel id its payloads travel on. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) { }
}
