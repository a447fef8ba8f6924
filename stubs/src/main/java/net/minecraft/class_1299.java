// Stand-in for Minecraft's EntityType: an id per type of entity.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_3222> field_6097 = new class_1299<>("minecraft:player", 0.6f, 1.8f);

    private final String id;
    public final float width, height;

    public class_1299(String id, float width, float height) { this.id = id; this.width = width; this.height = height; }
    public String id() { return id; }
    @Override public String toString() { return id; }
}
