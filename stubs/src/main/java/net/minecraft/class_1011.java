// Stand-in for Minecraft's NativeImage: a width, a height and ABGR pixels (red in the low byte).
package net.minecraft;

public class class_1011 implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    public class_1011(int width, int height, int[] abgr) { this.width = width; this.height = height; this.pixels = abgr; }

    public int method_4307() { return width; }
    public int method_4323() { return height; }
    public int[] method_48463() { return pixels; }
    /** Frees the pixels. */
    @Override public void close() { pixels = null; }
}
