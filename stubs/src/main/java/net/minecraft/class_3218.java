// Stand-in for Minecraft's ServerLevel: the entities of one dimension, ticked by the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final List<class_1297> entities = new ArrayList<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer method_8503() { return server; }

    public boolean method_8649(class_1297 e) {
        e.setLevel(this);
        return entities.add(e);
    }
    public void removeEntity(class_1297 e) { entities.remove(e); }
    public List<class_1297> entities() { return entities; }
    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p) out.add(p);
        return out;
    }
    public class_1297 method_14190(UUID id) {
        for (class_1297 e : entities) if (e.method_5667().equals(id)) return e;
        return null;
    }

    /** Ticks every entity, then drops the removed ones. */
    public void tick() {
        for (class_1297 e : List.copyOf(entities)) if (!e.method_31481()) e.method_5773();
        entities.removeIf(class_1297::method_31481);
    }
}
