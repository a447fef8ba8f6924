/*
 * Runs a player's per-tick actions with its aim, then turns the head to where the body now looks,
 * so the head follows every turn the actions made.
 */
package tellarix.util;

import net.minecraft.class_3222;

public final class HeadMotion {
    private HeadMotion() {}

    public static void withAim(class_3222 player, Runnable body) {
        body.run();
        player.method_5847(player.method_36454());
    }
}
