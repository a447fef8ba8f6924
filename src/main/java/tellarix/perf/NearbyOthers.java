/*
 * Keeps, per level and per game tick, a list of the entities that are not players, and answers
 * overlap and collision lookups from it so that callers can skip the game's own search in crowded
 * levels. The first of() call in a tick builds the list, loaded extends it as entities appear, and
 * once it would pass the cap it is given up for the rest of the tick, so every lookup returns
 * null. BotGrid relies on crowded and list for the same decision. The check methods share atomic
 * counters across all levels.
 */
package tellarix.perf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A per-tick list of a level's entities that are not players, used as a shortcut for entity
 * lookups in crowded levels.
 *
 * <p>Built once per tick per level, and only while the level has at least {@link #MIN_PLAYERS}
 * players and no more than {@link #MAX_OTHERS} other entities; otherwise the lookups return
 * {@code null} and the caller keeps vanilla's walk. Entities loaded during the tick are appended by
 * {@link #loaded}.
 *
 * <p>With {@code -Dtellarix.entverify=true} the callers can compare the shortcut's results with the
 * game's; mismatches are logged.
 */
public final class NearbyOthers {

    private NearbyOthers() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("TellaRix-Perf");
    /** Minimum players present before these shortcuts are used at all. */
    private static final int MIN_PLAYERS = 64;
    /** Maximum non-player entities kept in the list for one tick; past this the level keeps vanilla's walk. */
    private static final int MAX_OTHERS = 256;

    /** Set with {@code -Dtellarix.entverify=true}: compare the shortcuts with the game's lookups. */
    public static final boolean VERIFY = Boolean.getBoolean("tellarix.entverify");
    /**
     * Totals across all levels: CHECKS counts compared lookups and BAD counts mismatches.
     */
    private static final AtomicLong CHECKS = new AtomicLong();
    private static final AtomicLong BAD = new AtomicLong();
    private static final AtomicLong FAST = new AtomicLong();

    /** One level's non-player entities for the tick {@code tick}; {@code MIN_VALUE} means never built. */
    private static final class Others {
        long tick = Long.MIN_VALUE;
        boolean usable;
        final ArrayList<class_1297> list = new ArrayList<>();
    }

    private static final Map<class_1937, Others> BY_LEVEL = new WeakHashMap<>();

    private static List<class_1297> of(class_3218 level) {
        Others others = BY_LEVEL.computeIfAbsent(level, l -> new Others());
        long now = level.method_8510();
        if (others.tick != now) {
            others.tick = now;
            others.list.clear();
            // With 63 players the list stays empty and every lookup returns null for that tick; at
            // 64 the entity scan runs.
            others.usable = level.method_18456().size() >= MIN_PLAYERS;
            if (others.usable) {
                for (class_1297 e : level.method_27909()) {
                    if (e instanceof class_1657) continue;
                    // The cap is checked before adding, so with 300 non-player entities the 257th
                    // sets usable to false and the partial list is never returned that tick.
                    if (others.list.size() >= MAX_OTHERS) { others.usable = false; break; }
                    others.list.add(e);
                }
            }
        }
        return others.usable ? others.list : null;
    }

    /** Appends an entity loaded into {@code level} to this tick's list, or gives the list up for the
     *  tick once it would pass {@link #MAX_OTHERS}. */
    public static void loaded(class_1297 e, class_1937 level) {
        if (e instanceof class_1657) return;
        Others others = BY_LEVEL.get(level);
        // Only a list already built for the current tick and still in use is extended; otherwise
        // nothing is recorded.
        if (others == null || !others.usable || others.tick != level.method_8510()) return;
        // Once the list is full, the new entity cannot be added, so the list is given up rather
        // than left incomplete.
        if (others.list.size() >= MAX_OTHERS) others.usable = false;
        else others.list.add(e);
    }

    /** Whether this level should use the shortcuts this tick. */
    static boolean crowded(class_3218 level) {
        return of(level) != null;
    }

    /** This tick's non-player entities, or {@code null} when the level keeps vanilla's walk. */
    static List<class_1297> list(class_3218 level) {
        return of(level);
    }

    /** Compares a push lookup's result with the game's. */
    public static void checkPush(class_1297 self, List<class_1297> game, List<class_1297> fast) {
        // Sizes and membership are compared; order is not.
        report("push", self, game.size() == fast.size() && fast.containsAll(game),
                game.size(), fast.size());
    }

    /**
     * {@code null} unless the level uses the shortcuts; else the non-player, non-spectator entities
     * other than {@code self} whose box overlaps {@code box}.
     */
    public static List<class_1297> touching(class_3218 level, class_1297 self, class_238 box) {
        List<class_1297> others = of(level);
        if (others == null) return null;
        List<class_1297> out = new ArrayList<>(2);
        for (int i = 0, n = others.size(); i < n; i++) {
            class_1297 e = others.get(i);
            // Players are never in the list, so they never appear here.
            if (e != self && !e.method_31481() && !e.method_7325()
                    && e.method_5829().method_994(box)) out.add(e);
        }
        if (VERIFY) FAST.incrementAndGet();
        return out;
    }

    /**
     * {@code null} unless the level uses the shortcuts; else the collision shapes of the non-player
     * entities near {@code box} that {@code self} can collide with.
     */
    public static List<class_265> collisions(class_3218 level, class_1297 self, class_238 box) {
        List<class_1297> others = of(level);
        if (others == null) return null;
        // List.of() cannot be modified, and both empty returns use it, so callers must not add to
        // the result.
        if (box.method_995() < EPS) return List.of(); // a near-empty box collides with nothing
        // Growing the box by EPS lets boxes that only meet at an edge, within 1.0E-7, be passed on
        // to self.method_30949, which decides whether they collide.
        class_238 grown = box.method_1014(EPS);
        List<class_265> out = null; // almost always empty — skip the allocation
        for (int i = 0, n = others.size(); i < n; i++) {
            class_1297 e = others.get(i);
            if (e == self || e.method_31481() || e.method_7325()) continue;
            if (!e.method_5829().method_994(grown)) continue;
            if (self.method_30949(e)) {
                if (out == null) out = new ArrayList<>(2);
                // The shape is built from the other entity's full box, not clipped to box.
                out.add(class_259.method_1078(e.method_5829()));
            }
        }
        if (VERIFY) FAST.incrementAndGet();
        return out == null ? List.of() : out;
    }

    /** Edge tolerance for the collision box. */
    private static final double EPS = 1.0E-7;

    /**
     * Compares a touch lookup's result with the game's, ignoring the players in the game's list: every
     * other entity the game found must be in ours, and the counts must match.
     */
    public static void checkTouch(class_1297 self, List<class_1297> game, List<class_1297> fast) {
        int gameOthers = 0;
        boolean same = true;
        for (class_1297 e : game)
            if (!(e instanceof class_1657) && ++gameOthers > 0 && !fast.contains(e)) same = false;
        report("touch", self, same && gameOthers == fast.size(), gameOthers, fast.size());
    }

    /** Compares a collision lookup's result count with the game's. */
    public static void checkCollisions(class_1297 self, List<class_265> game, List<class_265> fast) {
        report("collide", self, game.size() == fast.size(), game.size(), fast.size());
    }

    /** Counts a check, warns on the first 50 mismatches, and logs a summary every 2^20 checks. */
    private static void report(String what, class_1297 self, boolean same, int game, int fast) {
        long n = CHECKS.incrementAndGet();
        // BAD keeps counting past 50, so the summary shows the full total while only the first 50
        // mismatches are warned about.
        if (!same && BAD.incrementAndGet() <= 50) {
            LOGGER.warn("[EntVerify] MISMATCH {} for {}: the game found {}, the shortcut {}",
                    what, self.method_5820(), game, fast);
        }
        // 0xFFFFF is 2^20 − 1, so a summary is logged at checks 1,048,576, 2,097,152 and so on.
        if ((n & 0xFFFFFL) == 0) LOGGER.info(verifyLine());
    }

    /** {@code [EntVerify] lookups checked=… mismatches=…}. */
    public static String verifyLine() {
        return "[EntVerify] lookups checked=" + CHECKS.get() + " mismatches=" + BAD.get();
    }

    /** Logs the final summary when verification is on. */
    public static void onServerStopping(MinecraftServer ignored) {
        if (VERIFY) LOGGER.info(verifyLine());
    }
}
