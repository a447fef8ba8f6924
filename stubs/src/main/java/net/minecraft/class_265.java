// Stand-in for Minecraft's VoxelShape: a collision shape, here one box or nothing.
package net.minecraft;

public final class class_265 {
    private final class_238 box;

    class_265(class_238 box) { this.box = box; }

    public boolean method_1110() { return box == null; }
    /** The box around the shape (null for an empty one). */
    public class_238 method_1107() { return box; }
    /** The shape's boxes. */
    public java.util.List<class_238> method_1090() { return box == null ? java.util.List.of() : java.util.List.of(box); }
}
