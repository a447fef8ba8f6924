// Stand-in for Minecraft's ChunkStatus: only FULL, the status of every stand-in chunk.
package net.minecraft;

public final class class_2806 {
    public static final class_2806 field_12803 = new class_2806();

    private class_2806() {}
}
