/*
 * The bots the mod runs, tracked by name: lookups ignore case and answer the canonical spelling.
 * It spawns bots through the player list's join path, removes them, and runs the per-bot acting
 * loop each server tick.
 */
package tellarix.bot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.fakeplayer.bot.BotPlayer;

public final class BotManager {
    /** Lower-case name to the name as spelled at spawn. */
    private static final Map<String, String> BOTS = new LinkedHashMap<>();
    /** Held bots by lower-case name, with the spot they are kept at until released. */
    private static final Map<String, class_243> HELD = new HashMap<>();
    /** The names spawned while holding runs, or null. */
    private static List<String> holdingInto;

    private BotManager() {}

    public static synchronized List<String> botNames() { return new ArrayList<>(BOTS.values()); }

    public static synchronized boolean isTrackedBotName(String name) {
        return name != null && BOTS.containsKey(name.toLowerCase(Locale.ROOT));
    }

    /** The name as the bot was spawned, or null when no bot has it. */
    public static synchronized String resolveCanonicalBotName(String name) {
        return name == null ? null : BOTS.get(name.toLowerCase(Locale.ROOT));
    }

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
        BotPlayer bot = BotPlayer.join(server, name, level, at, yaw, pitch);
        synchronized (BotManager.class) {
            if (holdingInto != null) {
                holdingInto.add(name);
                HELD.put(name.toLowerCase(Locale.ROOT), at);
            }
        }
        return bot;
    }

    /**
     * Runs the action; the bots it spawns are held where they joined (not falling, not acting)
     * until released. Returns their names.
     */
    public static synchronized List<String> holding(Runnable action) {
        List<String> outer = holdingInto, names = new ArrayList<>();
        holdingInto = names;
        try {
            action.run();
        } finally {
            holdingInto = outer;
        }
        return names;
    }

    /** Releases held bots at a spot; names no longer held or online are skipped. */
    public static void releaseHeld(List<String> names, class_243 at) {
        for (String name : names) {
            synchronized (BotManager.class) {
                if (HELD.remove(name.toLowerCase(Locale.ROOT)) == null) continue;
            }
            BotPlayer bot = resolveTrackedBotPlayer(TellaRix.SERVER, name);
            if (bot != null) hold(bot, at);
        }
    }

    /** Keeps a bot at a spot, still. */
    private static void hold(BotPlayer bot, class_243 at) {
        bot.method_5814(at.field_1352, at.field_1351, at.field_1350);
        bot.method_18799(class_243.field_1353);
        bot.method_38785();
    }

    /** Takes a bot out of the game; false when no bot has the name. */
    public static boolean despawn(MinecraftServer server, String name) {
        String canonical = resolveCanonicalBotName(name);
        if (canonical == null) return false;
        BotPlayer bot = resolveTrackedBotPlayer(server, canonical);
        synchronized (BotManager.class) {
            BOTS.remove(canonical.toLowerCase(Locale.ROOT));
            HELD.remove(canonical.toLowerCase(Locale.ROOT));
        }
        if (bot != null) server.method_3760().method_14611(bot);
        return true;
    }

    /** The per-bot acting loop: runs once a server tick for every online bot. */
    public static void serverTick(MinecraftServer server) {
        for (String name : botNames()) {
            BotPlayer bot = resolveTrackedBotPlayer(server, name);
            if (bot == null || bot.method_31481()) continue;
            class_243 held;
            synchronized (BotManager.class) {
                held = HELD.get(name.toLowerCase(Locale.ROOT));
            }
            if (held != null) hold(bot, held);
            else act(server, bot, name);
        }
    }

    private static void act(MinecraftServer server, BotPlayer bot, String name) {
    }

    /** Forgets every bot when the server stops. */
    public static synchronized void clear() {
        BOTS.clear();
        HELD.clear();
    }
}
