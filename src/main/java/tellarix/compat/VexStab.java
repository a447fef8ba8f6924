/*
 * Whether an entity carries a recent kinetic-weapon (spear) contact mark within some ticks. 1.21.10
 * has no spears and no such mark, so, like McCompat.wasRecentlyStabbed, nothing is ever marked.
 */
package tellarix.compat;

import net.minecraft.class_1309;

public final class VexStab {
    private VexStab() {}

    public static boolean stab(class_1309 entity, int ticks) {
        return false;
    }
}
