// Stand-in for Minecraft's BlockHitResult.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2350 side;
    private final class_2338 pos;
    private final boolean miss;

    public class_3965(class_243 location, class_2350 side, class_2338 pos, boolean inside) { this(location, side, pos, false, inside); }
    private class_3965(class_243 location, class_2350 side, class_2338 pos, boolean miss, boolean inside) {
        // The inside flag is ignored here; the game's hit result keeps it for isInside.
        super(location); this.side = side; this.pos = pos; this.miss = miss;
    }
    public static class_3965 method_17778(class_243 location, class_2350 side, class_2338 pos) { return new class_3965(location, side, pos, true, false); }
    public class_2338 method_17777() { return pos; }
    public class_2350 method_17780() { return side; }
    @Override public class_240 method_17783() { return miss ? class_240.field_1333 : class_240.field_1332; }
}
