// Stand-in for Minecraft's AABB: an axis-aligned box of doubles.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public final double field_1323, field_1322, field_1321, field_1320, field_1325, field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        field_1323 = Math.min(x1, x2); field_1322 = Math.min(y1, y2); field_1321 = Math.min(z1, z2);
        field_1320 = Math.max(x1, x2); field_1325 = Math.max(y1, y2); field_1324 = Math.max(z1, z2);
    }
    public class_238(class_243 a, class_243 b) { this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350); }

    /** The box of a block. */
    public class_238(class_2338 p) { this(p.method_10263(), p.method_10264(), p.method_10260(), p.method_10263() + 1, p.method_10264() + 1, p.method_10260() + 1); }

    public class_238 method_989(double dx, double dy, double dz) {
        return new class_238(field_1323 + dx, field_1322 + dy, field_1321 + dz, field_1320 + dx, field_1325 + dy, field_1324 + dz);
    }
    public class_238 method_1009(double dx, double dy, double dz) {
        return new class_238(field_1323 - dx, field_1322 - dy, field_1321 - dz, field_1320 + dx, field_1325 + dy, field_1324 + dz);
    }
    public class_238 method_1014(double d) {
        return new class_238(field_1323 - d, field_1322 - d, field_1321 - d, field_1320 + d, field_1325 + d, field_1324 + d);
    }
    /** The average length of its sides. */
    public double method_995() { return (field_1320 - field_1323 + field_1325 - field_1322 + field_1324 - field_1321) / 3; }
    public class_238 method_1011(double d) { return method_1014(-d); }
    /** Stretched by a vector on the side it points to. */
    public class_238 method_18804(class_243 v) {
        return new class_238(field_1323 + Math.min(0, v.field_1352), field_1322 + Math.min(0, v.field_1351), field_1321 + Math.min(0, v.field_1350),
                field_1320 + Math.max(0, v.field_1352), field_1325 + Math.max(0, v.field_1351), field_1324 + Math.max(0, v.field_1350));
    }
    public boolean method_994(class_238 o) {
        return field_1323 < o.field_1320 && field_1320 > o.field_1323 && field_1322 < o.field_1325 && field_1325 > o.field_1322
                && field_1321 < o.field_1324 && field_1324 > o.field_1321;
    }
    public boolean method_1006(class_243 p) {
        return p.field_1352 >= field_1323 && p.field_1352 < field_1320 && p.field_1351 >= field_1322 && p.field_1351 < field_1325
                && p.field_1350 >= field_1321 && p.field_1350 < field_1324;
    }
    /** The squared distance from a point to the nearest point of the box (0 inside). */
    public double method_49271(class_243 p) {
        double dx = Math.max(Math.max(field_1323 - p.field_1352, p.field_1352 - field_1320), 0);
        double dy = Math.max(Math.max(field_1322 - p.field_1351, p.field_1351 - field_1325), 0);
        double dz = Math.max(Math.max(field_1321 - p.field_1350, p.field_1350 - field_1324), 0);
        return dx * dx + dy * dy + dz * dz;
    }
    public class_243 method_1005() { return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2); }

    /** Where the segment from a to b first enters the box, if it does. */
    public Optional<class_243> method_992(class_243 a, class_243 b) {
        double[] lo = {field_1323, field_1322, field_1321}, hi = {field_1320, field_1325, field_1324};
        double[] p = {a.field_1352, a.field_1351, a.field_1350}, d = {b.field_1352 - p[0], b.field_1351 - p[1], b.field_1350 - p[2]};
        // Starting t0 at 0 makes a segment that begins inside the box return its start; the game's
        // clip finds no entry then and returns empty.
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-12) {
                if (p[i] < lo[i] || p[i] > hi[i]) return Optional.empty();
                continue;
            }
            double ta = (lo[i] - p[i]) / d[i], tb = (hi[i] - p[i]) / d[i];
            t0 = Math.max(t0, Math.min(ta, tb));
            t1 = Math.min(t1, Math.max(ta, tb));
            if (t0 > t1) return Optional.empty();
        }
        return Optional.of(new class_243(p[0] + d[0] * t0, p[1] + d[1] * t0, p[2] + d[2] * t0));
    }

    @Override public String toString() {
        return "AABB[" + field_1323 + ", " + field_1322 + ", " + field_1321 + "] -> [" + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
