// Stand-in for Minecraft's GuiRenderer: draws what the GUI render state holds over the main render
// target.
package net.minecraft;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_11228 {
    private final class_11246 state;

    public class_11228(class_11246 state) { this.state = state; }

    /** Draws the GUI state onto the main render target (the fog does not change 2D drawing). */
    public void method_70890(class_758.FogBuffer fog) {
        BufferedImage gui = state.image();
        class_276 target = class_310.method_1551().method_1522();
        if (gui == null || target.image == null) return;
        Graphics2D g = target.image.createGraphics();
        g.drawImage(gui, 0, 0, null);
        g.dispose();
    }
}
