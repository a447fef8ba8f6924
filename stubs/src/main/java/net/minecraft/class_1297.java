// Stand-in for Minecraft's Entity: id, UUID, level, position, rotation, velocity and removal.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    protected UUID field_6021 = UUID.randomUUID();
    private final class_1299<?> type;
    private class_1937 level;
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private boolean removed;
    private final Set<String> tags = new HashSet<>();

    public class_1297(class_1299<?> type, class_1937 level) { this.type = type; this.level = level; }

    public int method_5628() { return id; }
    public UUID method_5667() { return field_6021; }
    public class_1299<?> method_5864() { return type; }
    public class_1937 method_73183() { return level; }
    /** Moves the entity to another level (the stand-in's change of dimension). */
    public void setLevel(class_1937 level) { this.level = level; }
    public class_2561 method_5477() { return class_2561.method_43470(type.id()); }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_73189() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = Math.max(-90, Math.min(90, pitch)); }
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_60491(class_243 v) { velocity = velocity.method_1019(v); }
    public Set<String> method_5752() { return tags; }

    public void method_5773() { }
    public boolean method_31481() { return removed; }
    public boolean method_5805() { return !removed; }
    public void method_31472() { removed = true; }
}
