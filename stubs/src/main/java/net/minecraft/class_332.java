// Stand-in for Minecraft's GuiGraphics: draws fills and text into an image, either the GUI render
// state's (sized like the main render target) or one the host hands it (e.g. to save a screen),
// through its pose (a JOML 2D matrix stack, as in the game).
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.joml.Matrix3x2fStack;

public class class_332 {
    private final BufferedImage image;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private static final class_327 ICON_FONT = new class_327();

    public class_332(class_310 minecraft, class_11246 state) { this(state.canvas(minecraft.method_1522())); }

    public class_332(BufferedImage image) { this.image = image; }

    public int method_51421() { return image.getWidth(); }
    public int method_51443() { return image.getHeight(); }
    public Matrix3x2fStack method_51448() { return pose; }

    /** A graphics over the image that maps coordinates through the pose. */
    private Graphics2D graphics() {
        Graphics2D g = image.createGraphics();
        g.setTransform(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
        return g;
    }

    /** Fills the rectangle between two corners (in either order) with an ARGB colour. */
    public void method_25294(int x0, int y0, int x1, int y1, int argb) {
        Graphics2D g = graphics();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
        g.dispose();
    }

    /** Draws a string with its top-left corner at (x, y), with a darker copy one pixel down-right as shadow. */
    public void method_51433(class_327 font, String text, int x, int y, int argb, boolean shadow) {
        Graphics2D g = graphics();
        g.setFont(font.awt);
        int baseline = y + g.getFontMetrics().getAscent();
        if (shadow) {
            g.setColor(new Color(argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2, true));
            g.drawString(text, x + 1, baseline + 1);
        }
        g.setColor(new Color(argb, true));
        g.drawString(text, x, baseline);
        g.dispose();
    }

    /** Draws an item's icon in the 16x16 square at (x, y): a tile coloured from its id, with the id's first letter. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        String id = stack.itemId();
        method_25294(x, y, x + 16, y + 16, 0xFF000000 | id.hashCode() & 0x7F7F7F | 0x404040);
        String path = id.substring(id.indexOf(':') + 1);
        method_51433(ICON_FONT, path.substring(0, 1).toUpperCase(java.util.Locale.ROOT), x + 5, y + 3, 0xFFFFFFFF, true);
    }

    /** Draws the text (a count) at the bottom right of the item square at (x, y). */
    public void method_51432(class_327 font, class_1799 stack, int x, int y, String text) {
        if (!stack.method_7960() && text != null) method_51433(font, text, x + 17 - font.method_1727(text), y + 9, 0xFFFFFFFF, true);
    }
}
