// Stand-in for Fabric API's ClientTickEvents (fired by the stand-in client at the end of each of its ticks).
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = Event.create(l -> c -> l.forEach(h -> h.onEndTick(c)));

    public interface EndTick { void onEndTick(class_310 client); }
}
