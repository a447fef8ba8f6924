// Stand-in for Minecraft's Direction.
package net.minecraft;

public enum class_2350 {
    field_11033(0, -1, 0), field_11036(0, 1, 0), field_11043(0, 0, -1),
    field_11035(0, 0, 1), field_11039(-1, 0, 0), field_11034(1, 0, 0);

    private final int dx, dy, dz;
    class_2350(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }
    public int method_10148() { return dx; }
    public int method_10164() { return dy; }
    public int method_10165() { return dz; }
    public class_2350 method_10153() { return values()[ordinal() ^ 1]; }
    public class_2351 method_10166() { return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051; }

    /** Stand-in for Minecraft's Direction.Plane: the horizontal directions. */
    public enum class_2353 implements Iterable<class_2350> {
        /**
         * Only the horizontal plane here; the game's Plane also has a vertical one.
         */
        field_11062;

        @Override public java.util.Iterator<class_2350> iterator() {
            return java.util.List.of(field_11043, field_11034, field_11035, field_11039).iterator();
        }
    }

    /** Stand-in for Minecraft's Direction.Axis. */
    public enum class_2351 {
        field_11048, field_11052, field_11051;

        public boolean method_10179() { return this != field_11052; }
    }
}
