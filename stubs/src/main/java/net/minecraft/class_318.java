// Stand-in for Minecraft's Screenshot: hands a render target's pixels over as a NativeImage.
package net.minecraft;

import java.util.function.Consumer;

public class class_318 {
    /** Copies the target's pixels as ABGR and calls back at once. */
    public static void method_1663(class_276 target, Consumer<class_1011> callback) {
        int w = target.field_1482, h = target.field_1481;
        int[] px = target.image.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < px.length; i++) {
            int v = px[i];
            px[i] = v & 0xFF00FF00 | (v & 0xFF) << 16 | v >> 16 & 0xFF;
        }
        callback.accept(new class_1011(w, h, px));
    }
}
