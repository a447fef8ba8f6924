// Stand-in for Minecraft's GuiRenderState: what the GUI drew this frame, kept as an ARGB image.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;

public class class_11246 {
    private BufferedImage image;

    /** Clears what was drawn. */
    public void method_70926() {
        if (image != null) Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0);
    }

    /** The image to draw into, sized like the given target. */
    BufferedImage canvas(class_276 target) {
        if (image == null || image.getWidth() != target.field_1482 || image.getHeight() != target.field_1481)
            image = new BufferedImage(target.field_1482, target.field_1481, BufferedImage.TYPE_INT_ARGB);
        return image;
    }

    BufferedImage image() { return image; }
}
