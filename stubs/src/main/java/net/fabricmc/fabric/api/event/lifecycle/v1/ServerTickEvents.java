// Stand-in for Fabric API's ServerTickEvents (fired by the launcher's stand-in server each tick).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = Event.create(l -> s -> l.forEach(h -> h.onEndTick(s)));

    public interface EndTick { void onEndTick(MinecraftServer server); }
}
