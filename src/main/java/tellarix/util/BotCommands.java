/*
 * Drives a bot by name through its action pack: movement input, sprinting, a single jump, and
 * stopping. Names that no online bot has are ignored.
 */
package tellarix.util;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.bot.BotManager;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.platform.Internals;

public final class BotCommands {
    private BotCommands() {}

    private static BotPlayerActionPack pack(MinecraftServer server, String name) {
        class_3222 bot = BotManager.resolveTrackedBotPlayer(server, name);
        return bot == null ? null : Internals.get().actionPack(bot);
    }

    public static void jumpOnce(MinecraftServer server, String name) {
        BotPlayerActionPack p = pack(server, name);
        if (p != null) p.start(BotPlayerActionPack.ActionType.JUMP, BotPlayerActionPack.Action.once());
    }

    /** Raw input: forward (negative walks back) and strafe (positive is left). */
    public static void setMovement(MinecraftServer server, String name, float forward, float strafe) {
        BotPlayerActionPack p = pack(server, name);
        if (p != null) p.setForward(forward).setStrafing(strafe);
    }

    public static void setSprinting(MinecraftServer server, String name, boolean sprint) {
        BotPlayerActionPack p = pack(server, name);
        if (p != null) p.setSprinting(sprint);
    }

    public static void moveForward(MinecraftServer server, String name) {
        setMovement(server, name, 1f, 0f);
    }

    /** Walks in the world direction (dx, dz), whichever way the bot faces. */
    public static void moveToward(MinecraftServer server, class_3222 bot, double dx, double dz) {
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1e-6) {
            stopMoving(bot);
            return;
        }
        double yaw = Math.toRadians(bot.method_36454());
        // Facing yaw looks along (-sin, cos); left of it is (cos, sin).
        float forward = (float) ((-Math.sin(yaw) * dx + Math.cos(yaw) * dz) / len);
        float strafe = (float) ((Math.cos(yaw) * dx + Math.sin(yaw) * dz) / len);
        Internals.get().actionPack(bot).setForward(forward).setStrafing(strafe);
    }

    /** Lets go of attack, which aborts mining. */
    public static void stopMining(MinecraftServer server, String name) {
        BotPlayerActionPack p = pack(server, name);
        if (p != null) p.stop(BotPlayerActionPack.ActionType.ATTACK);
    }

    public static void stopMoving(MinecraftServer server, String name) {
        class_3222 bot = BotManager.resolveTrackedBotPlayer(server, name);
        if (bot != null) stopMoving(bot);
    }

    /** Lets go of the walking input and drops the goal the acting loop walks the bot to. */
    public static void stopMoving(class_3222 bot) {
        Internals.get().actionPack(bot).stopMovement();
        if (bot instanceof BotPlayer b) b.clearPathFollower();
    }
}
