// Stand-in for Minecraft's BlockPos: integer block coordinates.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2338 {
    private int x, y, z;

    public class_2338(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public static class_2338 method_49638(class_243 v) { return method_49637(v.field_1352, v.field_1351, v.field_1350); }
    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }
    public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
    public class_2338 method_10084() { return method_10069(0, 1, 0); }
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    public class_2338 method_10086(int n) { return method_10069(0, n, 0); }
    public class_2338 method_10087(int n) { return method_10069(0, -n, 0); }
    public class_2338 method_10093(class_2350 d) { return method_10069(d.method_10148(), d.method_10164(), d.method_10165()); }
    public double method_10262(class_2338 o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }
    public String method_23854() { return x + ", " + y + ", " + z; }
    public class_2338 method_10078() { return method_10069(1, 0, 0); }
    public class_2338 method_10081(class_2338 o) { return method_10069(o.x, o.y, o.z); }
    public class_2338 method_35830(int n) { return new class_2338(x * n, y * n, z * n); }
    /** This position as one that does not change (a mutable one is copied). */
    public class_2338 method_10062() { return this; }
    /** Every position of the box between two corners (inclusive), x fastest, then z, then y. */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        // Each position is a new object here; the game's version hands out one mutable position
        // moved in place, so a position kept from it there needs method_10062.
        List<class_2338> out = new ArrayList<>();
        for (int y = Math.min(a.y, b.y); y <= Math.max(a.y, b.y); y++)
            for (int z = Math.min(a.z, b.z); z <= Math.max(a.z, b.z); z++)
                for (int x = Math.min(a.x, b.x); x <= Math.max(a.x, b.x); x++) out.add(new class_2338(x, y, z));
        return out;
    }
    @Override public boolean equals(Object o) { return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    /** BlockPos.Mutable: a position that can be moved in place. */
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }
        public class_2339(int x, int y, int z) { super(x, y, z); }

        public class_2339 method_10103(int x, int y, int z) {
            class_2338 p = this;
            p.x = x;
            p.y = y;
            p.z = z;
            return this;
        }
        public class_2339 method_10100(int dx, int dy, int dz) { return method_10103(method_10263() + dx, method_10264() + dy, method_10260() + dz); }
        @Override public class_2338 method_10062() { return new class_2338(method_10263(), method_10264(), method_10260()); }
    }
}
