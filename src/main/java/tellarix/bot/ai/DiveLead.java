/*
 * Where to steer a mace dive: the target's position some ticks ahead, from its horizontal speed as
 * measured over the ticks this object has watched it (a player's speed is not known to the server,
 * only where it went).
 */
package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_243;

public final class DiveLead {
    /** The longest lead, in ticks. */
    private static final int MAX_TICKS = 20;

    private class_243 last;
    private long lastTime;
    private double vx, vz;

    /** The target's position ticks ahead, from its smoothed horizontal speed. */
    public class_243 lead(class_1309 target, int ticks) {
        class_243 at = target.method_73189();
        long now = target.method_73183().method_8510();
        if (last != null && now == lastTime + 1) {
            vx = vx * 0.5 + (at.field_1352 - last.field_1352) * 0.5;
            vz = vz * 0.5 + (at.field_1350 - last.field_1350) * 0.5;
        } else if (last == null || now != lastTime) {
            vx = vz = 0;
        }
        last = at;
        lastTime = now;
        int t = Math.min(MAX_TICKS, ticks);
        return at.method_1031(vx * t, 0, vz * t);
    }

    /** Ticks to fall heightAbove blocks starting at vertical speed vy (gravity 0.08, drag 0.98). */
    public static int ticksToDrop(double heightAbove, double vy) {
        int t = 0;
        for (double fell = 0, v = vy; fell < heightAbove && t < MAX_TICKS; t++) {
            fell -= v;
            v = (v - 0.08) * 0.98;
        }
        return t;
    }
}
