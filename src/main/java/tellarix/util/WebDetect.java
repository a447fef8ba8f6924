/*
 * Finds where a player can hit a target without its swing line running through cobweb.
 */
package tellarix.util;

import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;

public final class WebDetect {
    private WebDetect() {}

    /** A point on the target whose line from the player's eyes meets no cobweb; null when none. */
    public static class_243 clearAimPoint(class_3222 player, class_1309 target) {
        class_243 eye = player.method_33571();
        class_238 box = target.method_5829();
        double cx = (box.field_1323 + box.field_1320) / 2, cz = (box.field_1321 + box.field_1324) / 2;
        double h = box.field_1325 - box.field_1322;
        // Eyes, chest, then feet: the highest clear point wins.
        for (double f : new double[] {0.85, 0.5, 0.15}) {
            class_243 p = new class_243(cx, box.field_1322 + h * f, cz);
            if (clear(player, eye, p)) return p;
        }
        return null;
    }

    private static boolean clear(class_3222 player, class_243 from, class_243 to) {
        double len = from.method_1022(to);
        int steps = Math.max(1, (int) Math.ceil(len * 4));
        NearbyBlocks blocks = new NearbyBlocks(player.method_73183());
        for (int i = 0; i <= steps; i++) {
            class_243 p = from.method_1019(to.method_1020(from).method_1021((double) i / steps));
            if (blocks.state(class_2338.method_49638(p)).method_27852(class_2246.field_10343)) return false;
        }
        return true;
    }
}
