/*
 * Portals for dropping bots: ground finds where a bot stands in a column, lightInterior fills a
 * 4x5 obsidian frame with portal blocks, and drop opens a square of framed portals in the sky,
 * lets the bots out of them in waves (through NullTicks) and closes them again, putting air back
 * only where its own blocks still stand.
 */
package tellarix.nullsys;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class NullPortals {
    /** Ticks from opening to the first wave, between waves, and from the last wave to closing. */
    private static final int OPEN_TICKS = 10;
    private static final int WAVE_TICKS = 10;
    private static final int CLOSE_TICKS = 40;
    /** Blocks along the square's edge given to each portal, and the least half-side. */
    private static final int PORTAL_GAP = 5;
    private static final int MIN_HALF = 5;

    private NullPortals() {}

    /**
     * The feet y of a bot standing in column x, z at or below block height y: the top of the
     * first solid block found going down. With no ground down to the bottom, y itself.
     */
    public static int ground(class_3218 level, int x, int y, int z) {
        for (int by = Math.min(y, level.method_31600()); by >= level.method_31607(); by--) {
            if (level.method_8320(new class_2338(x, by, z)).method_51366()) return by + 1;
        }
        return y;
    }

    /** Fills the 2x3 inside of the 4x5 frame standing on frameBase along the axis with portal blocks. */
    public static void lightInterior(class_3218 level, class_2338 frameBase, class_2350.class_2351 frameAxis) {
        class_2680 portal = class_2246.field_10316.method_9564().method_11657(class_2741.field_12529, frameAxis);
        for (int dw = 1; dw <= 2; dw++) {
            for (int dy = 1; dy <= 3; dy++) level.method_8652(along(frameBase, frameAxis, dw, dy), portal, 18);
        }
    }

    /** The cell dw along the axis and dy up from base. */
    private static class_2338 along(class_2338 base, class_2350.class_2351 axis, int dw, int dy) {
        return axis == class_2350.class_2351.field_11048 ? base.method_10069(dw, dy, 0) : base.method_10069(0, dy, dw);
    }

    /**
     * Opens {@code portals} framed portals on the edge of a square around the spot, {@code lift}
     * blocks above its ground, each facing the middle. From the tenth tick on, {@code one} runs
     * {@code count} times, a wave of one per portal every ten ticks, at the cell in front of a
     * portal's bottom, so each bot falls from there. The portals close 40 ticks after the last wave.
     */
    public static void drop(class_3218 level, class_243 spot, int count, int portals, int lift,
                            Consumer<class_243> one) {
        int cx = (int) Math.floor(spot.field_1352), cz = (int) Math.floor(spot.field_1350);
        int y = ground(level, cx, (int) Math.floor(spot.field_1351 + 0.01), cz) + lift;
        int half = Math.max(MIN_HALF, (int) Math.ceil(portals * PORTAL_GAP / 8.0));
        List<class_243> outlets = new ArrayList<>();
        List<class_2338> placed = new ArrayList<>();
        for (int i = 0; i < portals; i++) {
            // Walk the square's edge from the middle of its north side: east, south, west, then north.
            int t = (i * 8 * half / portals + half) % (8 * half), side = t / (2 * half), run = t % (2 * half) - half;
            int dx = side == 0 ? run : side == 1 ? half : side == 2 ? -run : -half;
            int dz = side == 0 ? -half : side == 1 ? run : side == 2 ? half : -run;
            // A portal on the north or south edge spans x and faces the middle along z.
            boolean alongX = Math.abs(dz) >= Math.abs(dx);
            class_2350.class_2351 axis = alongX ? class_2350.class_2351.field_11048 : class_2350.class_2351.field_11051;
            class_2338 base = alongX ? new class_2338(cx + dx - 1, y, cz + dz) : new class_2338(cx + dx, y, cz + dz - 1);
            for (int dw = 0; dw < 4; dw++) {
                for (int dy = 0; dy < 5; dy++) {
                    class_2338 at = along(base, axis, dw, dy);
                    boolean frame = dw == 0 || dw == 3 || dy == 0 || dy == 4;
                    if (level.method_8320(at).method_26215()
                            && (!frame || level.method_8652(at, class_2246.field_10540.method_9564(), 3))) {
                        placed.add(at);
                    }
                }
            }
            lightInterior(level, base, axis);
            double inward = alongX ? -Math.signum(dz) : -Math.signum(dx);
            outlets.add(alongX ? new class_243(cx + dx + 1.0, y + 1, cz + dz + 0.5 + inward)
                    : new class_243(cx + dx + 0.5 + inward, y + 1, cz + dz + 1.0));
        }
        MinecraftServer server = level.method_8503();
        for (int i = 0; i < count; i++) {
            class_243 at = outlets.get(i % portals);
            NullTicks.later(server, OPEN_TICKS + i / portals * WAVE_TICKS, () -> one.accept(at));
        }
        NullTicks.later(server, OPEN_TICKS + (count - 1) / portals * WAVE_TICKS + CLOSE_TICKS, () -> {
            for (class_2338 at : placed) {
                class_2680 s = level.method_8320(at);
                if (s.method_27852(class_2246.field_10540) || s.method_27852(class_2246.field_10316)) {
                    level.method_8652(at, class_2246.field_10124.method_9564(), 3);
                }
            }
        });
    }
}
