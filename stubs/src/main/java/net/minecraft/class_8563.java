// Stand-in for Minecraft's ChunkLevel: the ticket level a chunk status needs (33 is a full chunk).
package net.minecraft;

public final class class_8563 {
    private class_8563() {}

    public static int method_51829(class_2806 status) { return 33; }
}
