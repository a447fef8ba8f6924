// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each play payload type, one registry per
// direction. transmit does what the network would: encode into a buffer and decode what arrives.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>(), S2C = new PayloadTypeRegistry<>();
    private final Map<class_2960, class_9139<? super B, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }
    public static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }

    public <T extends class_8710> void register(class_8710.class_9154<T> type, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(type.comp_2242(), codec) != null) throw new IllegalArgumentException("Packet type " + type + " is already registered!");
    }

    /** The payload as the other side receives it: written through its codec and read back. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> T transmit(PayloadTypeRegistry<class_9129> direction, T payload) {
        class_9139<? super class_9129, T> codec = (class_9139<? super class_9129, T>) direction.codecs.get(payload.method_56479().comp_2242());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.method_56479().comp_2242() + " is not registered");
        class_9129 buf = new class_9129(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            return codec.decode(buf);
        } finally {
            buf.release();
        }
    }
}
