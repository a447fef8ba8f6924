/*
 * The double-pop combo's hold on a smash. No double-pop combo runs in this version, so it never
 * holds one; SwapTechniques asks before it swaps.
 */
package tellarix.bot.ai;

import net.minecraft.class_3222;

public final class DoublePop {
    private DoublePop() {}

    public static boolean holdsSmash(class_3222 bot) {
        return false;
    }
}
