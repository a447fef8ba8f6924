// Stand-in for Minecraft's InventoryScreen: only its drawing of a living entity in a box, which takes
// screen coordinates whatever the pose; the stand-in draws a plain figure (head, body, arms, legs).
package net.minecraft;

public class class_490 {
    private class_490() {}

    public static void method_2486(class_332 g, int x0, int y0, int x1, int y1, int scale, float yOffset,
                                   float mouseX, float mouseY, class_1309 entity) {
        g.method_51448().pushMatrix().identity();
        int u = Math.max(1, Math.round(scale / 18f)), cx = (x0 + x1) / 2, feet = (y0 + y1) / 2 + 16 * u;
        g.method_25294(cx - 4 * u, feet - 32 * u, cx + 4 * u, feet - 24 * u, 0xFFC69C6D);
        g.method_25294(cx - 4 * u, feet - 24 * u, cx + 4 * u, feet - 12 * u, 0xFF3AAFA9);
        g.method_25294(cx - 8 * u, feet - 24 * u, cx - 4 * u, feet - 12 * u, 0xFFC69C6D);
        g.method_25294(cx + 4 * u, feet - 24 * u, cx + 8 * u, feet - 12 * u, 0xFFC69C6D);
        g.method_25294(cx - 4 * u, feet - 12 * u, cx + 4 * u, feet, 0xFF463AA5);
        g.method_51448().popMatrix();
    }
}
