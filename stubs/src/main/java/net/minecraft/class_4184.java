// Stand-in for Minecraft's Camera: placed at an entity's position and facing its way.
package net.minecraft;

public class class_4184 {
    private class_1297 entity;
    private double x, y, z;
    private float yaw, pitch;

    /** Places the camera on the entity (first person unless detached). */
    public void method_19321(class_1937 level, class_1297 entity, boolean detached, boolean mirror, float partialTick) {
        this.entity = entity;
        x = entity.method_23317();
        y = entity.method_23318();
        z = entity.method_23321();
        yaw = entity.method_36454();
        pitch = entity.method_36455();
    }
}
