// Stand-in for Minecraft's Camera: placed on an entity. The stand-in renders nothing, so it keeps
// no place.
package net.minecraft;

public class class_4184 {
    /** Places the camera on the entity (first person unless detached). */
    public void method_19321(class_1937 level, class_1297 entity, boolean detached, boolean mirror, float partialTick) { }
}
