/*
 * The riptide launch: the charged riptide trident is let go while facing the launch direction, and
 * the game's trident carries the bot along the look.
 */
package tellarix.bot.ai;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

import tellarix.util.EnchantmentUtils;

public final class TridentMaceController {
    private TridentMaceController() {}

    /** Releases the trident in use toward (pitch, yaw); true when the bot is now riptiding. */
    public static boolean launchRiptide(class_3222 bot, class_1799 trident, float pitch, float yaw) {
        if (!trident.method_31574(class_1802.field_8547) || !EnchantmentUtils.hasEnchantAtLeast(trident, "riptide", 1)
                || !bot.method_6115() || bot.method_6030() != trident) return false;
        bot.method_36456(yaw);
        bot.method_36457(pitch);
        bot.method_6075();
        return bot.method_6123();
    }
}
