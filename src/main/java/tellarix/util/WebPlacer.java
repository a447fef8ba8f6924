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
        class_243 d = class_243.method_24953(pos).method_1020(bot.method_33571());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.field_1351, Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350)));
        bot.method_36456(yaw);
        bot.method_36457(pitch);
        bot.method_5847(yaw);
    }
}
