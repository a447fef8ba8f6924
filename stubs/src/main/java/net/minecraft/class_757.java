// Stand-in for Minecraft's GameRenderer: the camera, the GUI's render state, renderer and fog, and a
// level render that draws nothing (it only clears the main render target).
package net.minecraft;

public class class_757 {
    private final class_310 minecraft;
    private final class_4184 camera = new class_4184();
    private final class_11246 field_59966 = new class_11246();
    private final class_11228 field_59965 = new class_11228(field_59966);
    private final class_758 field_60793 = new class_758();

    public class_757(class_310 minecraft) { this.minecraft = minecraft; }

    public class_4184 method_19418() { return camera; }

    /** Renders the level into the main render target: a blank (black) frame. */
    public void method_3188(class_9779 delta) { minecraft.method_1522().clear(); }

    /** One frame: the level when there is one to show; the HUD and screens add nothing to the target. */
    public void method_3192(class_9779 delta, boolean renderLevel) {
        if (renderLevel) method_3188(delta);
    }
}
