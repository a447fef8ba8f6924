/*
 * Works out how much of a target's invulnerability window a hit should wait out, ignoring any
 * window left by damage that had no attacker.
 */
package tellarix.util;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_8103;

import tellarix.compat.McCompat;

/** Invulnerability-window helper for hit timing. */
public final class IFrames {
    private IFrames() {}

    /**
     * The target's invulnerability time to respect for a hit, or 0 when its last damage came from no
     * attacker and lacks the {@code class_8103.field_42250} tag.
     */
    public static int forHit(class_1309 target) {
        int window = McCompat.invulnerableTime(target);
        // Zero or negative windows are returned unchanged.
        if (window <= 0) return window;
        class_1282 last = target.method_6081();
        // Damage with no attacker and without the field_42250 tag does not count, so the hit may
        // go ahead at once.
        if (last != null && last.method_5529() == null
                && !last.method_48789(class_8103.field_42250)) return 0;
        return window;
    }
}
