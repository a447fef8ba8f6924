// Stand-in for Minecraft's Font: the stand-in GuiGraphics draws its text with an AWT font.
package net.minecraft;

import java.awt.Font;

public class class_327 {
    final Font awt = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
}
