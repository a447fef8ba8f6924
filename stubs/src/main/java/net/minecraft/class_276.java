// Stand-in for Minecraft's RenderTarget: a width, a height and the colour pixels (an ARGB image).
package net.minecraft;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;

public abstract class class_276 {
    public int field_1482;
    public int field_1481;
    BufferedImage image;

    protected class_276(int width, int height) { method_1234(width, height); }

    /** Resizes the target; its pixels start over, opaque black. */
    public void method_1234(int width, int height) {
        field_1482 = width;
        field_1481 = height;
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        clear();
    }

    /** Frees the pixels. */
    public void method_1238() { image = null; }

    void clear() {
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0xFF000000);
    }
}
