/*
 * Fight statistics: counters by key (kills, deaths, damage dealt, totems, armour), kept only while
 * counting is enabled.
 */
package tellarix.stats;

import java.util.Map;
import java.util.TreeMap;

public final class Stats {
    private static final Map<String, Long> COUNTS = new TreeMap<>();
    private static volatile boolean enabled;

    private Stats() {}

    public static boolean enabled() { return enabled; }

    /** Turns counting on or off; the counts so far are kept. */
    public static void setEnabled(boolean on) { enabled = on; }

    /** The counts so far, by key. */
    public static synchronized Map<String, Long> counts() { return new TreeMap<>(COUNTS); }

    /** Adds one to a counter. */
    public static void inc(String key) { add(key, 1); }

    public static synchronized void add(String key, int amount) {
        if (enabled) COUNTS.merge(key, (long) amount, Long::sum);
    }

    /** Counts a kill made by a bot, by what the victim was. */
    public static void kill(boolean victimIsBot, boolean victimIsPlayer) {
        inc(victimIsBot ? "bot_kills" : victimIsPlayer ? "player_kills" : "mob_kills");
    }
}
