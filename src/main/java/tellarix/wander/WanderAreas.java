/*
 * The wander area of each bot: a circle in one dimension that the acting loop (BotManager) strolls
 * the bot around in when it has nothing else to do. Kept by lowercase bot name while the server
 * runs; preview draws the circle's rim with green particles.
 */
package tellarix.wander;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;

public final class WanderAreas {
    private WanderAreas() {}

    /** A circle of radius blocks around (x, y, z) in the dimension of that id. */
    public record Area(String dimension, double x, double y, double z, int radius) {
        public class_243 centre() { return new class_243(x, y, z); }

        public class_2338 centreBlock() { return class_2338.method_49637(x, y, z); }
    }

    private static final Map<String, Area> AREAS = new ConcurrentHashMap<>();

    private static String key(String bot) { return bot.toLowerCase(Locale.ROOT); }

    /** The bot's area, or null. */
    public static Area get(String bot) {
        return bot == null ? null : AREAS.get(key(bot));
    }

    public static void set(MinecraftServer server, String bot, Area area) {
        AREAS.put(key(bot), area);
    }

    /** Takes the bot's area away and halts a stroll under way; false when it had none. */
    public static boolean clear(MinecraftServer server, String bot) {
        if (AREAS.remove(key(bot)) == null) return false;
        BotCommands.stopMoving(server, bot);
        return true;
    }

    /** Forgets every area when the server stops. */
    public static void clearAll() { AREAS.clear(); }

    /** Shows the rim of the circle with green particles, one about every block. */
    public static void preview(class_3218 level, class_243 centre, int radius) {
        int points = (int) Math.ceil(2 * Math.PI * radius);
        for (int i = 0; i < points; i++) {
            double a = 2 * Math.PI * i / points;
            level.method_65096(class_2398.field_11211, centre.field_1352 + Math.cos(a) * radius, centre.field_1351 + 0.5,
                    centre.field_1350 + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
    }
}
