// Stand-in for Fabric API's ClientPlayConnectionEvents: the client has joined a server's play phase
// (fired by the host once its player has joined) or left it (fired when the host stops).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = Event.create(l -> (h, s, c) -> l.forEach(j -> j.onPlayReady(h, s, c)));
    public static final Event<Disconnect> DISCONNECT = Event.create(l -> (h, c) -> l.forEach(d -> d.onPlayDisconnect(h, c)));

    /** The sender is Fabric API's PacketSender, which the mod never uses. */
    public interface Join { void onPlayReady(class_634 handler, Object sender, class_310 client); }

    public interface Disconnect { void onPlayDisconnect(class_634 handler, class_310 client); }
}
