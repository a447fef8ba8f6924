// Stand-in for Minecraft's ProjectileUtil: the entity trace along a segment.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {}

    /**
     * The nearest entity (other than the shooter) in the box, accepted by the filter, whose bounding
     * box the segment from a to b passes through within maxSqDist of a; null when none.
     */
    public static class_3966 method_18075(class_1297 shooter, class_243 a, class_243 b, class_238 box, Predicate<class_1297> filter, double maxSqDist) {
        return method_18075(shooter, a, b, box, filter, maxSqDist, 0);
    }

    /** The same with each entity's bounding box grown by margin on every side. */
    static class_3966 method_18075(class_1297 shooter, class_243 a, class_243 b, class_238 box, Predicate<class_1297> filter, double maxSqDist,
                                   double margin) {
        class_3966 best = null;
        double bestD = maxSqDist;
        for (class_1297 e : shooter.method_73183().method_8335(shooter, box)) {
            if (!filter.test(e)) continue;
            class_238 eb = e.method_5829().method_1014(margin);
            class_243 at = eb.method_1006(a) ? a : eb.method_992(a, b).orElse(null);
            if (at == null) continue;
            double d = a.method_1025(at);
            if (d < bestD || best == null && d == 0) {
                best = new class_3966(e, at);
                bestD = d;
            }
        }
        return best;
    }
}
