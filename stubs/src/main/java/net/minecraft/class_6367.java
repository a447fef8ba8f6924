// Stand-in for Minecraft's TextureTarget: a render target made with a label and a size.
package net.minecraft;

public class class_6367 extends class_276 {
    public class_6367(String label, int width, int height, boolean useDepth) { super(width, height); }
}
