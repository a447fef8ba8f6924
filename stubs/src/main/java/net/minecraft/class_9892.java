// Stand-in for Minecraft's ServerExplosion: an explosion on the server. Going off, it hurts and pushes
// the entities within twice its power (the nearer, the more), then breaks the blocks within 0.75 of
// its power, except fluids and blocks as hard as obsidian or unbreakable, and with fire lights some
// of the cleared blocks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_9892 {
    private final class_3218 level;
    private final class_1297 source;
    private final class_1282 field_52626;
    private final class_243 center;
    private final float power;
    private final boolean fire;

    public class_9892(class_3218 level, class_1297 source, class_1282 damageSource, class_243 center, float power, boolean fire) {
        this.level = level;
        this.source = source;
        this.field_52626 = damageSource;
        this.center = center;
        this.power = power;
        this.fire = fire;
    }

    public class_3218 method_64504() { return level; }
    public class_243 method_55109() { return center; }
    /** The entity that exploded (the TNT), or null. */
    public class_1297 method_46406() { return source; }
    /** Who set it off: whoever lit the TNT, or a living thing that exploded itself; else null. */
    public class_1309 method_8347() {
        if (source instanceof class_1541 tnt) return tnt.method_6970();
        return source instanceof class_1309 living ? living : null;
    }

    /** Goes off: entities first, then the blocks, then fire. */
    public void explode() {
        List<class_2338> blocks = new ArrayList<>();
        double r = power * 0.75;
        int n = (int) Math.ceil(r);
        class_2338 c = class_2338.method_49638(center);
        for (int dx = -n; dx <= n; dx++)
            for (int dy = -n; dy <= n; dy++)
                for (int dz = -n; dz <= n; dz++) {
                    class_2338 p = c.method_10069(dx, dy, dz);
                    class_2680 s = level.method_8320(p);
                    float hardness = s.method_26214(level, p);
                    if (class_243.method_24953(p).method_1025(center) <= r * r && !s.method_26215() && !s.isFluid()
                            && hardness >= 0 && hardness < 50) blocks.add(p);
                }
        method_61741();
        method_61732(blocks);
        if (fire) method_61735(blocks);
    }

    /** Hurts living things and pushes every entity away from the centre, both by how near it is. */
    private void method_61741() {
        double reach = power * 2;
        class_238 box = new class_238(center, center);
        for (class_1297 e : level.method_8335(source, box.method_1014(reach))) {
            class_243 away = e.method_73189().method_1020(center);
            double impact = 1 - away.method_1033() / reach;
            if (impact <= 0) continue;
            if (e instanceof class_1309 living)
                living.method_64397(level, field_52626, (float) ((impact * impact + impact) / 2 * 7 * reach + 1));
            e.method_60491(away.method_1029().method_1021(impact));
        }
    }

    private void method_61732(List<class_2338> blocks) {
        for (class_2338 p : blocks) level.method_8650(p, false);
    }

    /** A third of the cleared blocks that stand on a solid block catch fire. */
    private void method_61735(List<class_2338> blocks) {
        for (class_2338 p : blocks)
            if (Math.random() < 1 / 3.0 && level.method_8320(p).method_26215() && level.method_8320(p.method_10074()).method_51366())
                level.method_8501(p, class_2246.field_10036.method_9564());
    }
}
