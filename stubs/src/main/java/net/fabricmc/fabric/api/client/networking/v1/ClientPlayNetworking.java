// Stand-in for Fabric API's ClientPlayNetworking: the stand-in client's payload receivers, and sending
// payloads to the server, where they arrive from the player the client belongs to (the host's player).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import launcher.host.Host;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Sends the payload to the server; dropped when the server has no receiver for it. */
    public static void send(class_8710 payload) {
        class_3222 player = Host.player;
        if (player != null && ServerPlayNetworking.receives(payload.method_56479()))
            ServerPlayNetworking.receive(player, PayloadTypeRegistry.transmit(PayloadTypeRegistry.playC2S(), payload));
    }

    /** Whether this server player's client takes the payload type: the running stand-in client, if it belongs to the player. */
    public static boolean receives(class_3222 player, class_8710.class_9154<?> type) {
        return class_310.method_1551() != null && player == Host.player && RECEIVERS.containsKey(type.comp_2242());
    }

    /** Hands a payload that arrived from the server to its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().comp_2242());
        class_310 client = class_310.method_1551();
        if (handler != null && client != null) handler.receive(payload, new Context() {
            @Override public class_310 client() { return client; }
            @Override public class_746 player() { return client.field_1724; }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
        class_746 player();
    }
}
