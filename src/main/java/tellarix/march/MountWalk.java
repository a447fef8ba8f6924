/*
 * Moves the unseated bots of a mounted march. walk sends walkers toward the destination and stops
 * them within NEAR; approach sends boarding riders toward their horse. Long land routes go to the
 * caller's chase callback, while short or swimming moves go through steer, which faces the target
 * and moves straight at it. HorseRide.tickBot uses walk's return value to decide whether the ride
 * handled the bot.
 */
package tellarix.march;

import java.util.function.Consumer;

import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;

/**
 * Movement helpers for bots in a mounted march that are not seated: walkers
 * heading for the destination and riders heading for their mounts.
 */
final class MountWalk {

    /**
     * Compared squared: walkers stop once dx*dx + dz*dz is at most 36.
     */
    private static final double NEAR = 6.0D;

    private MountWalk() {}

    static boolean walk(class_3222 bot, class_243 to, Consumer<class_243> chase) {
        if (bot.method_5765()) {
            return false;   // already riding something: not handled here
        }
        double dx = to.field_1352 - bot.method_23317();
        double dz = to.field_1350 - bot.method_23321();
        if (dx * dx + dz * dz <= NEAR * NEAR) {
            BotCommands.stopMoving(bot);
            bot.method_5728(false);
        } else if (bot.method_5799()) {
            steer(bot, to);
        } else {
            chase.accept(to);
            // The flag set here while chasing is cleared again when the bot stops or is steered.
            bot.method_5728(true);
        }
        return true;
    }

    /**
     * Move the bot toward its mount: steer straight at it when swimming or
     * within 8 blocks, otherwise hand the target to {@code chase}.
     */
    static void approach(class_3222 bot, class_243 to, Consumer<class_243> chase) {
        // 64 is 8 squared, matching the 8-block limit above.
        if (bot.method_5799() || bot.method_73189().method_1025(to) < 64.0D) {
            steer(bot, to);
        } else {
            chase.accept(to);
        }
    }

    /**
     * Walk or swim straight toward {@code to}: rise in water, jump when blocked
     * on land.
     */
    static void steer(class_3222 bot, class_243 to) {
        MinecraftServer server = bot.method_51469().method_8503();
        double dx = to.field_1352 - bot.method_23317();
        double dz = to.field_1350 - bot.method_23321();
        // Faces the target with the same atan2(-dx, dz) yaw the ride uses for horses.
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        bot.method_5847(bot.method_36454());
        BotCommands.moveToward(server, bot, dx, dz);
        if (bot.method_5799()) {
            class_243 vel = bot.method_18798();
            // Climb out when blocked, otherwise keep at least a slight upward drift.
            double swim = bot.field_5976 ? 0.34D : Math.max(vel.field_1351, 0.06D);
            // Only the vertical part is rewritten, and only when it differs, keeping the
            // horizontal parts.
            if (swim != vel.field_1351) {
                bot.method_18800(vel.field_1352, swim, vel.field_1350);
            }
        } else if (bot.field_5976) {
            BotCommands.jumpOnce(server, bot.method_5820());  // step up blocks
        }
        bot.method_5728(false);
    }
}
