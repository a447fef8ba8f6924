/*
 * Close-combat debugging: while ON, each attack click of a player's action pack logs what it hit.
 */
package tellarix.bot.ai;

import net.minecraft.class_239;
import net.minecraft.class_3222;

import tellarix.TellaRix;

public final class CloseDebug {
    public static boolean ON = false;

    private CloseDebug() {}

    public static void click(class_3222 player, class_239 hit) {
        TellaRix.LOGGER.info("[TellaRix] '{}' attack click: {} at {}",
                player.method_5477().getString(), hit.method_17783(), hit.method_17784());
    }
}
