// Stand-in for Fabric API's ServerPlayNetworking: the server's payload receivers, and sending payloads
// to the stand-in client (which belongs to the host's player). A player without that client can be
// sent nothing.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Whether the player's client takes this payload type: only the stand-in client, once it registered a receiver. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return ClientPlayNetworking.receives(player, type);
    }

    /** Sends the payload to the player's client; dropped when that client does not take it. */
    public static void send(class_3222 player, class_8710 payload) {
        if (canSend(player, payload.method_56479())) ClientPlayNetworking.receive(PayloadTypeRegistry.transmit(PayloadTypeRegistry.playS2C(), payload));
    }

    /** Whether the server has a receiver for the payload type. */
    public static boolean receives(class_8710.class_9154<?> type) { return RECEIVERS.containsKey(type.comp_2242()); }

    /** Hands a payload that arrived from the player's client to its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler != null) handler.receive(payload, () -> player);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();
    }
}
