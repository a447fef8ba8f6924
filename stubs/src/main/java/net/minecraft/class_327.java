// Stand-in for Minecraft's Font: the stand-in GuiGraphics draws its text with an AWT font, and text is
// measured with that font's metrics.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_327 {
    final Font awt = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final FontMetrics metrics;

    public class_327() {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        metrics = g.getFontMetrics(awt);
        g.dispose();
    }

    /** The width of the text in GUI pixels. */
    public int method_1727(String text) { return metrics.stringWidth(text); }

    /** The longest start of the text that is at most maxWidth wide. */
    public String method_27523(String text, int maxWidth) {
        int end = 0;
        while (end < text.length()) {
            int next = end + Character.charCount(text.codePointAt(end));
            if (metrics.stringWidth(text.substring(0, next)) > maxWidth) break;
            end = next;
        }
        return text.substring(0, end);
    }
}
