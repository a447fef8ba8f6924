/*
 * Answers whether water placed at a position would evaporate by passing the question straight to
 * VexWater.
 */
package tellarix.util;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

import tellarix.compat.VexWater;

/** Water placement rules. */
public final class WaterRules {
    private WaterRules() {}

    /**
     * Whether water placed at {@code pos} evaporates; delegates to {@link VexWater#evaporates}.
     */
    public static boolean evaporates(class_1937 level, class_2338 pos) {
        return VexWater.evaporates(level, pos);
    }
}
