// Stand-in for Minecraft's ServerLevel: the entities of one dimension, ticked by the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final List<class_1297> entities = new ArrayList<>();
    private final class_3215 chunkSource = new class_3215(this);

    public class_3218(MinecraftServer server, class_5321<class_1937> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer method_8503() { return server; }
    public class_3215 method_14178() { return chunkSource; }

    /** Adds an entity to the level; Fabric's ENTITY_LOAD is told. */
    public boolean method_8649(class_1297 e) {
        e.setLevel(this);
        chunkSource.field_17254.track(e);
        entities.add(e);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(e, this);
        return true;
    }
    /** Every entity of the level. */
    public Iterable<class_1297> method_27909() { return entities; }
    public void removeEntity(class_1297 e) {
        entities.remove(e);
        chunkSource.field_17254.untrack(e);
    }
    @Override public List<class_1297> entities() { return entities; }
    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p) out.add(p);
        return out;
    }
    public class_1297 method_14190(UUID id) {
        for (class_1297 e : entities) if (e.method_5667().equals(id)) return e;
        return null;
    }

    /** Sends particles to the players that can see them; the stand-in draws none, so none see them. */
    public int method_65096(class_2394 particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }

    /** Tells clients an entity was hurt; the stand-in has no clients that show it. */
    public void method_48760(class_1297 entity, class_1282 source) { }

    /** Ticks every entity that rides nothing, each followed by its passengers; then drops the removed ones. */
    public void tick() {
        time++;
        for (class_1297 e : List.copyOf(entities)) if (e.method_5854() == null || e.method_5854().method_31481()) tickWithPassengers(e);
        entities.removeIf(e -> {
            if (e.method_31481()) chunkSource.field_17254.untrack(e);
            return e.method_31481();
        });
    }
    private void tickWithPassengers(class_1297 e) {
        if (e.method_31481() || e.method_73183() != this) return;
        e.method_5773();
        for (class_1297 p : List.copyOf(e.method_5685())) tickWithPassengers(p);
    }
}
