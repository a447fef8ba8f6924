// Stand-in for Minecraft's Shapes: the empty shape, the full block and box shapes.
package net.minecraft;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(null);
    private static final class_265 BLOCK = new class_265(new class_238(0, 0, 0, 1, 1, 1));

    private class_259() {}

    public static class_265 method_1073() { return EMPTY; }
    public static class_265 method_1077() { return BLOCK; }
    public static class_265 method_1078(class_238 box) { return new class_265(box); }
}
