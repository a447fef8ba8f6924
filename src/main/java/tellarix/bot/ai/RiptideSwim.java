/*
 * Moves a swimming bot by charging a hotbar riptide trident and launching toward a goal. `tick`
 * runs every swimming tick: `usable` and `tridentSlot` gate it, then `aimPoint` picks a clear
 * target, either the goal itself or one straight run toward it kept under the surface. The trident
 * is then selected and charged, and once `CHARGE_TICKS` is reached the bot is turned with `aim`
 * and the launch goes to `TridentMaceController.launchRiptide`. `chargeTicks` and `prevSlot` are
 * shared between `tick` and `stop`, and `stop` releases the charge and restores the slot held
 * before charging began.
 */
package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3959;

import tellarix.EffectiveSettings;
import tellarix.util.EnchantmentUtils;
import tellarix.util.InventoryUtils;

/**
 * Trident riptide as an underwater mover. Only runs while the bot is in
 * water; charges a riptide trident and launches it toward a goal when the
 * path is clear.
 */
public final class RiptideSwim {

    /**
     * Ticks of charging before a launch is tried; from this count on, every tick attempts a launch
     * until `MAX_CHARGE` is passed.
     */
    static final int CHARGE_TICKS = 11;
    /** Minimum goal distance worth a riptide, and the length of one straight run. */
    static final double MIN_DIST = 7.0, RUN = 9.0;
    /**
     * Upper bound on a charge whose launch keeps failing: on the 31st charging tick `tick` calls
     * `stop` and returns false.
     */
    private static final int MAX_CHARGE = 30;

    private final class_3222 bot;
    /**
     * Consecutive charging ticks; zero means idle, and both a successful launch and `stop` reset
     * it.
     */
    private int chargeTicks;
    /**
     * Hotbar slot selected before the first charging tick, or -1 when none is saved; only the
     * first save counts, so later ticks never overwrite it with the trident slot.
     */
    private int prevSlot = -1;

    public RiptideSwim(class_3222 bot) { this.bot = bot; }

    public boolean charging() { return chargeTicks > 0; }

    /**
     * Called each tick while the bot is swimming. Charges the trident then
     * releases toward {@code goal} when a clear, useful burst exists; otherwise
     * releases any charge and returns false so normal swimming applies.
     *
     * @return true when a riptide was launched this tick or the bot is still
     *         spinning from one.
     */
    public boolean tick(class_243 goal) {
        // The slot search only runs when `usable` passes; -1 leaves `aim` null and takes the
        // not-worth-it branch.
        int tri = usable() ? tridentSlot(bot) : -1;
        class_243 aim = tri >= 0 ? aimPoint(bot, goal) : null;
        if (aim == null) {
            // Not worth riptiding. If a launch is still carrying the bot, report
            // active so the caller doesn't fight the spin.
            boolean spinning = bot.method_6123();
            stop();
            // `stop` runs before returning so the slot is restored even while a spin continues,
            // and spinning only counts while `inWater` still holds.
            return spinning && inWater(bot);
        }
        // Saved before selecting the trident, so `stop` can put the old slot back.
        if (prevSlot < 0) prevSlot = InventoryUtils.selected(bot.method_31548());
        InventoryUtils.select(bot.method_31548(), tri);
        class_1799 trident = bot.method_6047();
        // Guards against the selected main-hand stack not being a trident after the switch;
        // charging then ends.
        if (!trident.method_31574(class_1802.field_8547)) { stop(); return false; }

        // Use is started only once and then kept across ticks while `chargeTicks` counts up.
        if (!bot.method_6115()) bot.method_6019(class_1268.field_5808);
        chargeTicks++;
        if (chargeTicks > MAX_CHARGE) { stop(); return false; }
        if (chargeTicks >= CHARGE_TICKS) {
            float[] a = aim(bot, aim);
            // Yaw goes both through the setter and onto `field_6241` so the two agree before the
            // launch reads the facing.
            bot.method_36456(a[1]);  bot.field_6241 = a[1];
            bot.method_36457(a[0]);
            if (TridentMaceController.launchRiptide(bot, trident, a[0], a[1])) {
                // Only the charge count resets; the trident stays selected and `prevSlot` stays
                // saved, so the next tick may begin another charge at once.
                chargeTicks = 0;
                return true;
            }
        }
        // Below the threshold this is the spin state, so a fresh charge reports false and normal
        // swimming still applies.
        return bot.method_6123();
    }

    /** Release any charge and re-select the previous hotbar slot. */
    public void stop() {
        // Releases use only when this class has been charging, so an item use started elsewhere is
        // left alone.
        if (chargeTicks > 0 && bot.method_6115()) bot.method_6021();
        chargeTicks = 0;
        if (prevSlot >= 0) InventoryUtils.select(bot.method_31548(), prevSlot);
        prevSlot = -1;
    }

    private boolean usable() {
        if (!inWater(bot)) return false;
        // Gate on the effective riptide toggle.
        if (!EffectiveSettings.of(bot.method_5820()).riptideUnderwater()) return false;
        // Never riptide while submerged and low on air.
        return !bot.method_5869() || bot.method_5669() >= LOW_AIR;
    }

    /**
     * Air threshold: when fully submerged with air under 60, `usable` refuses to riptide.
     */
    private static final int LOW_AIR = 60;

    /** True when the bot is in water and either off the ground or fully submerged. */
    static boolean inWater(class_3222 bot) {
        // For example, a bot standing on the bottom in water that does not cover it returns false.
        return bot.method_5799() && (!bot.method_24828() || bot.method_5869());
    }

    static int tridentSlot(class_3222 bot) {
        class_1661 inv = bot.method_31548();
        // Only hotbar slots 0–8 are scanned, and the first riptide trident found wins.
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(class_1802.field_8547) && EnchantmentUtils.hasEnchantAtLeast(s, "riptide", 1)) return i;
        }
        return -1;
    }

    /**
     * The point to riptide toward: the goal if the path to it is clear,
     * otherwise a point one run ahead in the goal's horizontal direction with
     * a scaled Y kept under the water surface, if that path is clear; else null.
     */
    static class_243 aimPoint(class_3222 bot, class_243 goal) {
        class_243 eye = body(bot);
        double dist = eye.method_1022(goal);
        // Distance is the 3D distance from the body point, 0.3 above the bot's position.
        if (dist < MIN_DIST) return null;           // too close to be worth a launch
        if (clear(bot, eye, goal)) return goal;
        double dx = goal.field_1352 - eye.field_1352, dz = goal.field_1350 - eye.field_1350;
        double horiz = Math.hypot(dx, dz);
        // For example, a goal 10 below and 3 across passes the 7-block distance test but has horiz
        // 3, so no launch happens.
        if (horiz < MIN_DIST) return null;          // near-vertical dive
        // Spread the height difference over the run, clamped to one run.
        double stepY = Math.max(-RUN, Math.min(RUN, goal.field_1351 - eye.field_1351));
        // Worked example: eye y 60, goal 18 along x and 12 up gives dist ≈ 21.63, stepY clamped to
        // 9, f ≈ 0.416 and y ≈ 63.74, with the aim 9 blocks along x. The horizontal step is always
        // a full `RUN`, while the vertical part is scaled by the 3D distance.
        double f = RUN / dist;
        double y = eye.field_1351 + stepY * f;
        // Stay a little under the local surface when the goal is at or above it.
        double surfY = surfaceY(bot.method_51469(), eye);
        // Continuing the example, with the surface at 64 and the goal at or above 63.4, y becomes
        // min(63.74, 63.6) = 63.6.
        if (!Double.isNaN(surfY) && goal.field_1351 >= surfY - 0.6) y = Math.min(y, surfY - 0.4);
        class_243 aim = new class_243(eye.field_1352 + dx / horiz * RUN, y, eye.field_1350 + dz / horiz * RUN);
        return clear(bot, eye, aim) ? aim : null;
    }

    /** Pitch and yaw from the bot toward {@code p}; pitch is positive downward
     *  and clamped to ±89. */
    static float[] aim(class_3222 bot, class_243 p) {
        class_243 b = body(bot);
        double dx = p.field_1352 - b.field_1352, dy = p.field_1351 - b.field_1351, dz = p.field_1350 - b.field_1350;
        // With this formula a target straight along +z gives yaw 0, and one along +x gives -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // A target above gives a positive atan2, so the pitch comes out negative, which is upward.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
        return new float[]{Math.max(-89f, Math.min(89f, pitch)), yaw};
    }

    /** Point the aim is measured from: 0.3 above the bot's position. */
    private static class_243 body(class_3222 bot) {
        return bot.method_73189().method_1031(0, 0.3, 0);
    }

    /** Clearance along from→to, also tested with left/right/up/down offsets
     *  so the path can't clip an adjacent block. */
    private static boolean clear(class_3222 bot, class_243 from, class_243 to) {
        class_1937 level = bot.method_51469();
        class_243 d = to.method_1020(from);
        double len = d.method_1033();
        // A near-zero segment is treated as clear without casting any ray.
        if (len < 1.0e-3) return true;
        // The horizontal perpendicular of the direction. For a purely vertical path it has zero
        // length, so a fixed 0.3 x offset is used instead.
        class_243 side = new class_243(-d.field_1350, 0, d.field_1352);
        side = side.method_1027() < 1e-6 ? new class_243(0.3, 0, 0) : side.method_1029().method_1021(0.3);
        class_243 up = new class_243(0, 0.25, 0);
        // Five parallel rays: the centre line, ±0.3 sideways and ±0.25 vertically. Any result type
        // other than `field_1333` counts as blocked.
        class_243[] offs = {class_243.field_1353, side, side.method_22882(), up, up.method_22882()};
        for (class_243 o : offs) {
            class_239 hit = level.method_17742(new class_3959(from.method_1019(o), to.method_1019(o),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, bot));
            if (hit.method_17783() != class_239.class_240.field_1333) return false;
        }
        return true;
    }

    /**
     * Y of the first non-water block above {@code pos}, scanning up to 64
     * blocks. NaN when pos isn't in water.
     */
    private static double surfaceY(class_1937 level, class_243 pos) {
        // The position is floored to the block it lies in.
        class_2338.class_2339 c = new class_2338.class_2339(
                class_3532.method_15357(pos.field_1352), class_3532.method_15357(pos.field_1351),
                class_3532.method_15357(pos.field_1350));
        // The start block must carry the `field_15517` fluid tag, otherwise the result is NaN and
        // `aimPoint` skips the surface cap.
        if (!level.method_8316(c).method_15767(class_3486.field_15517)) return Double.NaN;
        for (int i = 0; i < 64; i++) {
            c.method_10100(0, 1, 0);
            if (!level.method_8316(c).method_15767(class_3486.field_15517)) return c.method_10264();
        }
        // After 64 steps still inside the fluid, the Y 64 blocks above the start is returned
        // anyway.
        return c.method_10264();
    }
}
