// Stand-in for Minecraft's ChunkPos: only the largest chunk coordinate.
package net.minecraft;

public final class class_1923 {
    /** Chunks reach up to 30,000,000 blocks out. */
    public static final int field_54975 = 30_000_000 >> 4;

    private class_1923() {}
}
