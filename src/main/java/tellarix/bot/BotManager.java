/*
 * The bots the mod runs, tracked by name: lookups ignore case and answer the canonical spelling.
 * It spawns bots through the player list's join path, removes them, and runs the per-bot acting
 * loop each server tick.
 */
package tellarix.bot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.fakeplayer.bot.BotPlayer;

public final class BotManager {
    /** Lower-case name to the name as spelled at spawn. */
    private static final Map<String, String> BOTS = new LinkedHashMap<>();
    /** Lower-case bot name to the name of what it attacks, and of whom it follows. */
    private static final Map<String, String> ATTACK = new java.util.HashMap<>();
    private static final Map<String, String> FOLLOW = new java.util.HashMap<>();

    private BotManager() {}

    public static synchronized List<String> botNames() { return new ArrayList<>(BOTS.values()); }

    public static synchronized boolean isTrackedBotName(String name) {
        return name != null && BOTS.containsKey(name.toLowerCase(Locale.ROOT));
    }

    /** The name as the bot was spawned, or null when no bot has it. */
    public static synchronized String resolveCanonicalBotName(String name) {
        return name == null ? null : BOTS.get(name.toLowerCase(Locale.ROOT));
    }

    /** What the bot attacks, or null. */
    public static String getAttackTarget(String bot) { return bot == null ? null : ATTACK.get(bot.toLowerCase(Locale.ROOT)); }

    /** Whom the bot follows, or null. */
    public static String getFollowTarget(String bot) { return bot == null ? null : FOLLOW.get(bot.toLowerCase(Locale.ROOT)); }

    /** The online bot of that name, or null. */
    public static BotPlayer resolveTrackedBotPlayer(MinecraftServer server, String name) {
        String canonical = resolveCanonicalBotName(name);
        if (canonical == null || server == null) return null;
        return server.method_3760().method_14566(canonical) instanceof BotPlayer bot ? bot : null;
    }

    /** A bot by its tracked name, else any online player of that name. */
    public static class_3222 resolvePlayerOrBotByName(MinecraftServer server, String name) {
        class_3222 bot = resolveTrackedBotPlayer(server, name);
        return bot != null || server == null || name == null ? bot : server.method_3760().method_14566(name);
    }

    /** Spawns a bot; null when a player or bot already has the name. */
    public static BotPlayer spawn(MinecraftServer server, String name, class_3218 level, class_243 at, float yaw, float pitch) {
        if (isTrackedBotName(name) || server.method_3760().method_14566(name) != null) return null;
        synchronized (BotManager.class) {
            BOTS.put(name.toLowerCase(Locale.ROOT), name);
        }
        return BotPlayer.join(server, name, level, at, yaw, pitch);
    }

    /** Takes a bot out of the game; false when no bot has the name. */
    public static boolean despawn(MinecraftServer server, String name) {
        String canonical = resolveCanonicalBotName(name);
        if (canonical == null) return false;
        BotPlayer bot = resolveTrackedBotPlayer(server, canonical);
        synchronized (BotManager.class) {
            BOTS.remove(canonical.toLowerCase(Locale.ROOT));
        }
        if (bot != null) server.method_3760().method_14611(bot);
        return true;
    }

    /** The per-bot acting loop: runs once a server tick for every online bot. */
    public static void serverTick(MinecraftServer server) {
        for (String name : botNames()) {
            BotPlayer bot = resolveTrackedBotPlayer(server, name);
            if (bot == null || bot.method_31481()) continue;
            act(server, bot, name);
        }
    }

    private static void act(MinecraftServer server, BotPlayer bot, String name) {
    }

    /** Forgets every bot when the server stops. */
    public static synchronized void clear() { BOTS.clear(); }
}
