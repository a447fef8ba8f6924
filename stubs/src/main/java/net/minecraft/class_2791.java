// Stand-in for Minecraft's ChunkAccess: a 16x16 column of a level, read through the level's blocks.
package net.minecraft;

public abstract class class_2791 implements class_1922 {
    protected final class_1937 level;
    public final int x, z;

    protected class_2791(class_1937 level, int x, int z) { this.level = level; this.x = x; this.z = z; }

    @Override public class_2680 method_8320(class_2338 pos) { return level.method_8320(pos); }
}
