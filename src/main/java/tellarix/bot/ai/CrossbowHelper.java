/*
 * Firing a bot's loaded crossbow: the main-hand crossbow is used as a player's click would use it,
 * which shoots what it holds and leaves it empty.
 */
package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public final class CrossbowHelper {
    private CrossbowHelper() {}

    /** Fires the charged crossbow in the main hand; true only when a shot left. */
    public static boolean fireIfCharged(class_3222 bot) {
        class_1799 held = bot.method_6047();
        if (!class_1764.method_7781(held)) return false;
        bot.field_13974.method_14256(bot, bot.method_51469(), held, class_1268.field_5808);
        return !class_1764.method_7781(held);
    }
}
