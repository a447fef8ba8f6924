/*
 * The spear-to-mace swap combo's hold on a smash. The combo needs a spear, which 1.21.10 does not
 * have, so it never runs here and never holds one; SwapTechniques asks before it swaps.
 */
package tellarix.bot.ai;

import net.minecraft.class_3222;

public final class SpearMaceSwap {
    private SpearMaceSwap() {}

    public static boolean holdsSmash(class_3222 bot) {
        return false;
    }
}
