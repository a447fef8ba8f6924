/*
 * Turning a bot to a block: lookAt faces the block's centre at once (yaw, pitch and head), so an
 * item used right after is aimed there and a placed block takes its facing from the turn.
 */
package tellarix.util;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;

public final class WebPlacer {
    private WebPlacer() {}

    /** Faces the centre of the block from the bot's eyes. */
    public static void lookAt(class_3222 bot, class_2338 pos) {
        class_243 eye = bot.method_33571(), at = class_243.method_24953(pos);
        float[] look = BotMath.getAngles(eye.field_1352, eye.field_1351, eye.field_1350, at.field_1352, at.field_1351, at.field_1350);
        bot.method_36456(look[0]);
        bot.method_36457(look[1]);
        bot.method_5847(look[0]);
    }
}
