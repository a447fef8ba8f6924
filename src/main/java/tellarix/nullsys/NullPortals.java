/*
 * Portals for dropping bots: ground finds where a bot stands in a column, lightInterior fills a
 * 4x5 obsidian frame with portal blocks.
 */
package tellarix.nullsys;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;

public final class NullPortals {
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
}
