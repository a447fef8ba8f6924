/*
 * Moves a bot team by air on happy ghasts, with all state held in static maps that serverTick and
 * tickBot drive each server tick. start groups the team's bots into crews and gives each crew a
 * ghast, either a free one nearby or a newly spawned one. It then registers a Lift in LIFTS and
 * every crew member in BY_BOT. serverTick advances each lift through its phases and moves ghasts
 * directly by position, so their AI is switched off until end restores it. tickBot, called per
 * bot, holds riders still, lets boarders approach and walks bots whose ghast was lost. end
 * unregisters everything and may hand the team to TeamMarch.
 */
package tellarix.march;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.bot.ai.FollowFormation;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;

/**
 * Ferries bot teams on happy ghasts.
 *
 * Phases: BOARD (each crew mounts its ghast at a boarding spot) -> FLY (the
 * fleet flies in formation toward the destination) -> DESCEND (land and
 * unload the crews) or JUMP (riders leap off and glide down). Afterwards the
 * team marches on to the destination.
 */
public final class GhastAirlift {

    /**
     * BOARD is the starting phase; FLY follows once every crew is aboard or boarding times out.
     * FLY ends in DESCEND or JUMP depending on Lift.jump, and stop also switches a flying lift to
     * DESCEND.
     */
    private enum Phase { BOARD, FLY, DESCEND, JUMP }

    /** Most bots one ghast carries. */
    private static final int SEATS = 4;
    /** Ghast spacing in formation (blocks). */
    private static final double GHAST_SPACING = 7.0;
    /** Blocks above the higher of start and destination ground the fleet cruises at. */
    private static final double CRUISE_ABOVE = 16.0;
    /** Blocks a ghast keeps above the terrain under and ahead of its slot. */
    private static final double CLEARANCE = 10.0;
    /** Fleet anchor travel speed in blocks/tick toward the destination. */
    private static final double ANCHOR_SPEED = 0.4;
    /** Horizontal speed of a single ghast in blocks/tick. */
    private static final double GHAST_SPEED = 0.6;
    /** Vertical speed limit of a ghast in blocks/tick. */
    private static final double CLIMB_SPEED = 0.3;
    /** Max ghast-to-slot gap that counts as "formed" (blocks). */
    private static final double FORMED = 5.0;
    private static final double HOVER = 0.5;
    /** Horizontal reach within which a bot mounts its ghast. */
    private static final double BOARD_REACH = 4.5;
    /** Ticks of boarding before stragglers nearby are forced aboard. */
    private static final int BOARD_TIMEOUT = 400;
    /** Jump altitude above the slot ground. */
    private static final double JUMP_HEIGHT = 24.0;
    /** Ticks a glide or a descent may take at most. */
    private static final int GLIDE_TIMEOUT = 600;
    /**
     * Amount the search box around the team's centre is grown by in start, so the reach applies
     * along each axis rather than as a radius.
     */
    private static final double FIND_RANGE = 96.0;
    /** Ticks a departing ghast rises before it is removed. */
    private static final int DEPART_TICKS = 60;
    /**
     * Tag put on every ghast that start spawns.
     */
    private static final String TAG = "tellarix_airlift";

    /** One ghast in the lift: its crew, its boarding or landing target, and
     *  whether it was spawned for this lift. */
    private static final class Ghast {
        /**
         * Identity comparisons against this entity tell whether a bot rides this ghast and whether
         * an entity already belongs to a lift (inUse).
         */
        final class_1297 e;
        final boolean spawned;
        /**
         * Captured before start calls method_5977(true); end passes !hadAi back to method_5977,
         * restoring what method_5987 reported here. Entities that are not class_1308 count as
         * having AI.
         */
        final boolean hadAi;
        final List<String> crew = new ArrayList<>();
        /**
         * Ground height plus 0.5 at a target column: the boarding spot during BOARD, then the
         * landing spot under the slot once FLY ends, or under the ghast itself after stop.
         */
        class_243 boardAt;
        /**
         * Set once the crew was dismounted by unload or leap; descend skips such ghasts, and
         * anyJumped uses the flag to tell that the leap already happened.
         */
        boolean unloaded;

        Ghast(class_1297 e, boolean spawned) {
            this.e = e;
            this.spawned = spawned;
            this.hadAi = !(e instanceof class_1308 m) || !m.method_5987();
        }
    }

    /**
     * Holds one team's lift, keyed in LIFTS by lowercase team name, and is advanced by the
     * enclosing class's tick methods.
     */
    public static final class Lift {
        public final String team;
        final class_3218 level;
        final class_243 dest;
        final String dimension;
        final FollowFormation.Type shape;
        /** The requested formation, handed on to the march afterwards. */
        final FollowFormation.Type formation;
        /**
         * Raw requested row width; rowWidth(Lift) substitutes 3 when it is 0 or less.
         */
        final int rowWidth;
        final TeamMarch.Arrival arrival;
        final boolean jump;
        /**
         * List position is the ghast's formation slot index in fly and jump, so removing a lost
         * ghast shifts the slots of the ghasts behind it.
         */
        final List<Ghast> ghasts = new ArrayList<>();
        /**
         * Lowercase bot name to its ghast; entries are dropped when a bot fails to board or its
         * ghast is lost, which is what botCount reflects.
         */
        final Map<String, Ghast> seat = new HashMap<>();
        /**
         * Original bot names, crew by crew, never pruned. end walks this list, and its positions
         * are the formation indices used for the glide.
         */
        final List<String> order = new ArrayList<>();
        /** Bots in mid-jump glide, keyed by lowercase name. */
        final Set<String> gliding = new HashSet<>();
        /** Bots that lost their ghast and walk to the destination. */
        final Set<String> walking = new HashSet<>();
        /** Chest items swapped for elytra during a jump, restored on landing. */
        final Map<String, class_1799> chest = new HashMap<>();
        Phase phase = Phase.BOARD;
        /** Ticks since the lift started. */
        int age;
        /** Ticks spent in the current phase. */
        int phaseAge;
        /**
         * Formation centre at cruise height. fly moves it toward dest and slot builds ghast
         * positions around it; stop sets it to null so that descend ends without a march.
         */
        class_243 anchor;
        /**
         * Heading from yawTo, computed at start and again at takeoff from the ghasts' actual
         * centre.
         */
        float yaw;
        /**
         * Example: ground 64 under the team's centre and 80 at dest gives a cruise of 96.
         */
        double cruise;
        /** How many happy ghasts this lift spawned itself. */
        public int spawnedCount;

        Lift(String team, class_3218 level, class_243 dest, String dimension, FollowFormation.Type formation,
                int rowWidth, TeamMarch.Arrival arrival, boolean jump) {
            this.team = team;
            this.level = level;
            this.dest = dest;
            this.dimension = dimension;
            this.formation = formation;
            // No explicit shape: the fleet flies in a grid.
            this.shape = formation == FollowFormation.Type.NONE ? FollowFormation.Type.GRID : formation;
            this.rowWidth = rowWidth;
            this.arrival = arrival;
            this.jump = jump;
        }

        public int ghastCount() { return ghasts.size(); }
        public int botCount() { return seat.size(); }
    }

    /**
     * Active lifts by lowercase team name; serverTick ticks only the lifts listed here.
     */
    private static final Map<String, Lift> LIFTS = new HashMap<>();
    /** Reverse index lowercase bot name -> lift. */
    private static final Map<String, Lift> BY_BOT = new HashMap<>();
    /** Ghasts rising away before removal, swept by serverTick. */
    private static final Map<class_1297, int[]> DEPARTING = new HashMap<>();

    private GhastAirlift() {}

    /**
     * All maps are keyed through this so names match regardless of case; Locale.ROOT keeps
     * lowercasing independent of the server's default locale.
     */
    private static String key(String s) { return s.toLowerCase(Locale.ROOT); }

    /** Boards {@code team} onto happy ghasts and flies it to {@code dest}.
     *  Free happy ghasts within {@link #FIND_RANGE} are used first, unless
     *  {@code spawnAll}; the rest are spawned. {@code riders} caps the bots
     *  per ghast (0 or less = {@link #SEATS}). Throws
     *  {@code IllegalStateException} when nothing can be lifted; on success
     *  any running march is stopped. */
    public static Lift start(MinecraftServer server, class_3218 level, TeamManager.BotTeam team, class_243 dest,
                             String dimension, FollowFormation.Type formation, int rowWidth, TeamMarch.Arrival arrival,
                             boolean spawnAll, boolean jump, int riders) {
        // Any earlier lift of this team ends before the new one is built, its riders set down.
        Lift old = LIFTS.get(key(team.getName()));
        if (old != null) {
            for (Ghast g : old.ghasts) unload(server, old, g);
            end(old, false);
        }
        // Examples: riders 2 gives 2 seats, riders 9 is capped to 4, and riders 0 or negative
        // gives 4.
        int seats = riders >= 1 ? Math.min(SEATS, riders) : SEATS;
        BoatConvoy.stop(team.getName());
        HorseRide.stop(team.getName());
        // Registry lookup by id; an absent entry yields null and aborts the lift.
        class_1299<?> type = class_7923.field_41177
                .method_17966(class_2960.method_60656("happy_ghast")).orElse(null);
        if (type == null) throw new IllegalStateException("This Minecraft version has no happy ghasts.");

        List<class_3222> bots = new ArrayList<>();
        for (String n : team.getBotNames()) {
            class_3222 p = BotManager.resolveTrackedBotPlayer(server, n);
            // Only bots that are alive and in the requested level join; everyone else is left out
            // of the lift entirely.
            if (p != null && p.method_5805() && p.method_51469() == level) bots.add(p);
        }
        if (bots.isEmpty()) throw new IllegalStateException("No bots of team " + team.getName() + " are in this dimension.");

        Lift lift = new Lift(team.getName(), level, dest, dimension, formation, rowWidth, arrival, jump);

        // Cluster into crews (nearest first, seat-capped), one ghast per crew.
        List<List<class_3222>> groups = new ArrayList<>();
        List<class_3222> left = new ArrayList<>(bots);
        while (!left.isEmpty()) {
            // Greedy clustering: the first remaining bot seeds a crew, the rest are sorted by
            // squared distance to it, and the nearest seats-1 join it. Example: 10 bots with 4
            // seats form crews of 4, 4 and 2.
            class_3222 first = left.remove(0);
            List<class_3222> g = new ArrayList<>(List.of(first));
            left.sort((a, b) -> Double.compare(a.method_5858(first), b.method_5858(first)));
            while (g.size() < seats && !left.isEmpty()) g.add(left.remove(0));
            groups.add(g);
        }

        // Mean position of all lifted bots; it is used for the ghast search box, the boarding
        // grid, the cruise height and the initial anchor.
        class_243 centre = class_243.field_1353;
        for (class_3222 p : bots) centre = centre.method_1019(p.method_73189());
        centre = centre.method_1021(1.0 / bots.size());

        // Free happy ghasts nearby serve first, the rest are spawned -
        // unless spawnAll.
        List<class_1297> free = new ArrayList<>();
        if (!spawnAll) {
            class_238 box = new class_238(centre, centre).method_1014(FIND_RANGE);
            // Candidates are ghasts of the same type that are alive and carry no passengers; those
            // for which method_6109 holds are skipped, as are ghasts claimed by another lift or
            // departing.
            free.addAll(level.method_8333(null, box,
                    e -> e.method_5864() == type && e.method_5805() && !e.method_5782()
                            && !(e instanceof class_1309 le && le.method_6109()) && !inUse(e)));
        }
        // Boarding spots: a grid around the team's centre, one per crew.
        List<class_243> spots = new ArrayList<>();
        // Near-square grid centred on the team. Example: 5 crews give cols = 3 and rows = 2, with
        // x offsets -7, 0, 7 and z offsets -3.5, 3.5 at GHAST_SPACING 7.
        int cols = (int) Math.ceil(Math.sqrt(groups.size()));
        int rows = (groups.size() + cols - 1) / cols;
        for (int i = 0; i < groups.size(); i++) {
            spots.add(new class_243(centre.field_1352 + ((i % cols) - (cols - 1) / 2.0) * GHAST_SPACING,
                    centre.field_1351,
                    centre.field_1350 + ((i / cols) - (rows - 1) / 2.0) * GHAST_SPACING));
        }
        for (List<class_3222> g : groups) {
            class_243 c = class_243.field_1353;
            for (class_3222 p : g) c = c.method_1019(p.method_73189());
            c = c.method_1021(1.0 / g.size());
            class_243 gc = c;
            // Each crew takes the remaining spot nearest its own centre.
            spots.sort((a, b) -> Double.compare(horiz(a, gc), horiz(b, gc)));
            class_243 spot = spots.remove(0);
            // Boarding height is the heightmap value at the spot plus 0.5; the team's centre y is
            // discarded here.
            class_243 boardAt = new class_243(spot.field_1352, ground(level, spot.field_1352, spot.field_1350) + 0.5, spot.field_1350);
            class_1297 e = null;
            if (!free.isEmpty()) {
                // The free ghast nearest the boarding spot by squared distance serves this crew
                // and leaves the pool.
                free.sort((a, b) -> Double.compare(a.method_5707(spot), b.method_5707(spot)));
                e = free.remove(0);
            }
            boolean spawned = false;
            if (e == null) {
                e = type.method_5883(level, class_3730.field_16461);
                // If creation fails, this crew gets no ghast and its bots are never put in seat or
                // order, so they take no part in the lift.
                if (e == null) continue;
                e.method_5814(boardAt.field_1352, boardAt.field_1351, boardAt.field_1350);
                e.method_5780(TAG);
                level.method_8649(e);
                // Particles mark the spawn two blocks above the boarding spot.
                level.method_65096(class_2398.field_11203, boardAt.field_1352, boardAt.field_1351 + 2.0,
                        boardAt.field_1350, 30, 1.5, 1.5, 1.5, 0.02);
                spawned = true;
                lift.spawnedCount++;
            }
            Ghast gh = new Ghast(e, spawned);
            gh.boardAt = boardAt;
            // A ghast without a harness gets one.
            if (e instanceof class_1308 m) {
                // The harness goes into the class_1304.field_48824 slot only when that slot is
                // empty, so an existing harness is kept.
                if (m.method_6118(class_1304.field_48824).method_7960()) {
                    m.method_5673(class_1304.field_48824, harness());
                }
                // The airlift steers the ghast, so its AI is switched off.
                m.method_5971();
                m.method_5977(true);
            }
            // Seat and order are filled here, which fixes each bot's glide formation index as its
            // position across crews.
            for (class_3222 p : g) {
                String n = p.method_5820();
                gh.crew.add(n);
                lift.seat.put(key(n), gh);
                lift.order.add(n);
            }
            lift.ghasts.add(gh);
        }
        // Reached only when every crew's spawn failed and no free ghast was found; nothing has
        // been registered yet.
        if (lift.ghasts.isEmpty()) {
            throw new IllegalStateException("Could not bring any happy ghasts.");
        }

        lift.cruise = Math.max(ground(level, centre.field_1352, centre.field_1350),
                ground(level, dest.field_1352, dest.field_1350)) + CRUISE_ABOVE;
        lift.anchor = new class_243(centre.field_1352, lift.cruise, centre.field_1350);
        // Provisional heading; board recomputes it at takeoff.
        lift.yaw = yawTo(centre, dest);
        // A running march is stopped only after the lift has been built successfully, so a failed
        // start leaves the march untouched.
        TeamMarch.stop(team.getName());
        LIFTS.put(key(team.getName()), lift);
        // BY_BOT is filled only after LIFTS, so tickBot never sees a bot whose lift is not yet
        // active.
        for (String n : lift.order) BY_BOT.put(key(n), lift);
        return lift;
    }

    public static Lift get(String team) { return LIFTS.get(key(team)); }

    /** Cancels the lift. While boarding it ends at once; in flight every
     *  ghast descends to the ground below it and unloads there, and the team
     *  does not march on. */
    public static Lift stop(String team) {
        Lift l = LIFTS.get(key(team));
        if (l == null) return null;
        // While boarding nobody is airborne, so the lift simply ends with no march.
        if (l.phase == Phase.BOARD) {
            end(l, false);
        } else {
            l.phase = Phase.DESCEND;
            l.phaseAge = 0;
            for (Ghast g : l.ghasts) {
                // In flight each ghast lands straight below its current position rather than at
                // its formation slot.
                g.boardAt = new class_243(g.e.method_23317(), ground(l.level, g.e.method_23317(), g.e.method_23321()) + 0.5,
                        g.e.method_23321());
            }
            // A null anchor is the signal descend reads to end without marching; slot must not run
            // after this.
            l.anchor = null;
        }
        return l;
    }

    /**
     * Linear scan over every ghast of every lift; a departing ghast also counts as in use.
     */
    private static boolean inUse(class_1297 e) {
        for (Lift l : LIFTS.values()) {
            for (Ghast g : l.ghasts) if (g.e == e) return true;
        }
        return DEPARTING.containsKey(e);
    }

    /**
     * Per-bot intercept, called for every live bot each server tick. Returns
     * {@code true} when the tick was consumed.
     */
    public static boolean tickBot(class_3222 bot, MinecraftServer server, Consumer<class_243> chase) {
        // Cheap exit for the common case of no bot being in any lift.
        if (BY_BOT.isEmpty()) return false;
        String k = key(bot.method_5820());
        Lift l = BY_BOT.get(k);
        if (l == null) return false;
        if (l.gliding.contains(k)) {
            // Gliding: carried, not walked.
            BotCommands.stopMoving(bot);
            return true;
        }
        // Bots whose ghast was lost are steered by MountWalk, and its result decides whether the
        // tick was consumed.
        if (l.walking.contains(k)) {
            return MountWalk.walk(bot, l.dest, chase);
        }
        Ghast g = l.seat.get(k);
        // Bots without a seat, or whose ghast already unloaded them, fall back to their normal
        // behaviour.
        if (g == null || g.unloaded) return false;
        if (bot.method_5854() == g.e) {
            // Riding: hold still and face the ghast's heading.
            BotCommands.stopMoving(bot);
            bot.method_5660(false);
            bot.method_5728(false);
            // Facing the ghast's yaw keeps the rider turned the way the fleet flies.
            bot.method_36456(g.e.method_36454());
            bot.method_5847(g.e.method_36454());
            return true;
        }
        if (l.phase == Phase.BOARD) {
            // Boarding: wait until the ghast is down, then walk under it.
            if (g.e.method_73189().method_1022(g.boardAt) > 2.0) {
                BotCommands.stopMoving(bot);
            } else {
                // The target keeps the bot's own y, so only the horizontal position under the
                // ghast is pursued.
                chase.accept(new class_243(g.e.method_23317(), bot.method_23318(), g.e.method_23321()));
            }
            return true;
        }
        return false;
    }

    /** Per server tick: moves departing ghasts, then advances each lift. */
    public static void serverTick(MinecraftServer server) {
        // Departing ghasts are swept even when no lift is active.
        if (!DEPARTING.isEmpty()) tickDeparting();
        if (LIFTS.isEmpty()) return;
        // Iterates a copy because tick can call end, which removes the lift from LIFTS.
        for (Lift l : new ArrayList<>(LIFTS.values())) {
            try {
                tick(server, l);
            } catch (Throwable t) {
                TellaRix.LOGGER.error("[TellaRix] happy ghast airlift failed", t);
                end(l, false);
            }
        }
    }

    /** tellarix.airliftdebug: dump the fleet every second. */
    private static final boolean DEBUG = Boolean.getBoolean("tellarix.airliftdebug");

    private static void tick(MinecraftServer server, Lift l) {
        l.age++;
        l.phaseAge++;
        // Logs every 20 ticks. After a rider's name, "*" marks riding its own ghast and "?" marks
        // riding something else.
        if (DEBUG && l.age % 20 == 0) {
            StringBuilder sb = new StringBuilder("[TellaRix] [AirliftDBG] " + l.team + " " + l.phase + " age=" + l.age);
            for (Ghast g : l.ghasts) {
                sb.append(String.format(Locale.ROOT, " | ghast %.1f %.1f %.1f board=%.1f %.1f %.1f riders=%d:",
                        g.e.method_23317(), g.e.method_23318(), g.e.method_23321(),
                        g.boardAt.field_1352, g.boardAt.field_1351, g.boardAt.field_1350, g.e.method_5685().size()));
                for (String n : g.crew) {
                    class_3222 p = BotManager.resolveTrackedBotPlayer(server, n);
                    if (p == null) sb.append(" ").append(n).append("=gone");
                    else sb.append(String.format(Locale.ROOT, " %s %.1f %.1f %.1f%s", n,
                            p.method_23317(), p.method_23318(), p.method_23321(),
                            p.method_5854() == g.e ? "*" : p.method_5854() != null ? "?" : ""));
                }
            }
            TellaRix.LOGGER.info(sb.toString());
        }
        // Lost ghasts: their crews walk from here on.
        l.ghasts.removeIf(g -> {
            if (g.e.method_5805() && !g.e.method_31481()) return false;
            for (String n : g.crew) {
                l.seat.remove(key(n));
                l.walking.add(key(n));
                // Riders left in the air are protected from the fall.
                class_3222 p = BotManager.resolveTrackedBotPlayer(server, n);
                if (p != null && !p.method_24828()) {
                    // Airborne riders get a 160-tick class_1294.field_5906 effect at amplifier 0.
                    p.method_6092(new class_1293(class_1294.field_5906, 160, 0, false, false, true));
                }
            }
            return true;
        });
        // A lift with no ghasts left and nobody gliding ends with a march.
        if (l.ghasts.isEmpty() && l.gliding.isEmpty()) {
            end(l, true);
            return;
        }
        switch (l.phase) {
            case BOARD -> board(server, l);
            case FLY -> fly(l);
            case DESCEND -> descend(server, l);
            case JUMP -> jump(server, l);
        }
    }

    /** Brings each ghast down at its boarding spot and mounts its crew once in
     *  reach; after the timeout stragglers nearby are forced aboard. Then the
     *  fleet takes off and crew members not aboard leave the lift. */
    private static void board(MinecraftServer server, Lift l) {
        boolean all = true;
        for (Ghast g : l.ghasts) {
            class_243 to = g.boardAt;
            // Far from its spot a ghast stays above the terrain on the way.
            if (horiz(g.e.method_73189(), g.boardAt) > 3.0) {
                double safe = Math.max(ground(l.level, g.e.method_23317(), g.e.method_23321()),
                        ground(l.level, g.boardAt.field_1352, g.boardAt.field_1350)) + 6;
                to = new class_243(g.boardAt.field_1352,
                        Math.max(g.boardAt.field_1351, Math.max(safe, Math.min(g.e.method_23318(), safe + 10.0))),
                        g.boardAt.field_1350);
            }
            steer(g.e, to, GHAST_SPEED, l.yaw);
            boolean low = g.e.method_73189().method_1022(g.boardAt) < 2.0;
            for (String n : g.crew) {
                class_3222 p = BotManager.resolveTrackedBotPlayer(server, n);
                // Missing or dead crew members are skipped before all is cleared, so they never
                // hold up takeoff.
                if (p == null || !p.method_5805() || p.method_5854() == g.e) continue;
                double dx = p.method_23317() - g.e.method_23317();
                double dz = p.method_23321() - g.e.method_23321();
                double h = Math.sqrt(dx * dx + dz * dz);
                // Normal boarding needs the ghast down at its spot, the bot within BOARD_REACH
                // horizontally and less than 4 blocks apart in height.
                boolean reach = low && h <= BOARD_REACH && Math.abs(p.method_23318() - g.e.method_23318()) < 4.0;
                // After BOARD_TIMEOUT, any crew member within 48 by method_5739 is mounted
                // regardless of the ghast's height or position.
                boolean late = l.phaseAge > BOARD_TIMEOUT && p.method_5739(g.e) < 48.0;
                if (reach || late) {
                    // The bot first leaves whatever it rides, then mounts this ghast.
                    p.method_5848();
                    p.method_5873(g.e, true, true);
                }
                if (p.method_5854() != g.e) all = false;
            }
        }
        // Forced mounting starts at phaseAge 401, and the timeout fallback fires at 406, giving
        // stragglers those ticks to be mounted before takeoff.
        if (all || l.phaseAge > BOARD_TIMEOUT + 5) {
            // Non-riders leave crew, seat and BY_BOT but stay in order, so end still visits them
            // and their glide index stays reserved.
            for (Ghast g : l.ghasts) g.crew.removeIf(n -> {
                class_3222 p = BotManager.resolveTrackedBotPlayer(server, n);
                if (p != null && p.method_5854() == g.e) return false;
                l.seat.remove(key(n));
                BY_BOT.remove(key(n));
                return true; // not aboard: leaves the lift
            });
            // Fleet anchor at cruise height above the ghasts' centre, facing the destination.
            class_243 c = class_243.field_1353;
            // The anchor is taken from the ghasts' actual positions rather than the boarding grid,
            // so the formation starts where the fleet is.
            for (Ghast g : l.ghasts) c = c.method_1019(g.e.method_73189());
            c = c.method_1021(1.0 / l.ghasts.size());
            l.anchor = new class_243(c.field_1352, l.cruise, c.field_1350);
            l.yaw = yawTo(c, l.dest);
            l.phase = Phase.FLY;
            l.phaseAge = 0;
        }
    }

    private static void fly(Lift l) {
        double worst = 0;
        int n = l.ghasts.size();
        for (int i = 0; i < n; i++) {
            Ghast g = l.ghasts.get(i);
            // Ghast i always flies to slot i, lifted to altitude(), which may exceed cruise over
            // high terrain.
            class_243 slot = slot(l, i, n);
            class_243 at = new class_243(slot.field_1352, altitude(l, slot), slot.field_1350);
            steer(g.e, at, GHAST_SPEED, l.yaw);
            worst = Math.max(worst, horiz(g.e.method_73189(), at));
        }
        double left = horiz(l.anchor, l.dest);
        // The anchor advances only while every ghast is within FORMED horizontally. Ghasts move at
        // 0.6 per tick against the anchor's 0.4, so they can catch up.
        if (worst < FORMED && left > 0.01) {
            // The fleet only moves on once it has formed up.
            double step = Math.min(ANCHOR_SPEED, left);
            class_243 dir = new class_243(l.dest.field_1352 - l.anchor.field_1352, 0,
                    l.dest.field_1350 - l.anchor.field_1350).method_1029();
            l.anchor = l.anchor.method_1019(dir.method_1021(step));
        }
        // Arrival needs the anchor at dest and every ghast within 1.5 of its slot.
        if (left <= 0.01 && worst < 1.5) {
            l.phase = l.jump ? Phase.JUMP : Phase.DESCEND;
            l.phaseAge = 0;
            // Landing spots on the ground below each slot.
            for (int i = 0; i < n; i++) {
                Ghast g = l.ghasts.get(i);
                class_243 s = slot(l, i, n);
                g.boardAt = new class_243(s.field_1352,
                        ground(l.level, s.field_1352, s.field_1350) + 0.5, s.field_1350);
            }
        }
    }

    private static void descend(MinecraftServer server, Lift l) {
        boolean all = true;
        for (Ghast g : l.ghasts) {
            if (g.unloaded) continue;
            // The rest yaw is the ghast's current yaw, so it keeps its heading once it stops.
            steer(g.e, g.boardAt, GHAST_SPEED, g.e.method_36454());
            // Unloads within 0.8 of the landing spot, or after GLIDE_TIMEOUT ticks wherever the
            // ghast is.
            if (g.e.method_73189().method_1022(g.boardAt) < 0.8 || l.phaseAge > GLIDE_TIMEOUT) {
                unload(server, l, g);
            } else {
                all = false;
            }
        }
        // Runs only once every ghast has unloaded.
        if (all) end(l, l.anchor != null); // no march after a stop
    }

    /** Dismounts a ghast's crew and sets each rider down on the ground
     *  around it, a quarter turn apart. */
    private static void unload(MinecraftServer server, Lift l, Ghast g) {
        // Marked first, so descend never unloads this ghast twice.
        g.unloaded = true;
        int i = 0;
        for (String n : g.crew) {
            class_3222 p = BotManager.resolveTrackedBotPlayer(server, n);
            if (p == null || p.method_5854() != g.e) continue;
            p.method_5848();
            // The offset is the forward vector of the yaw rotated by quarter turns: the first
            // rider lands 3.2 ahead, the next three at the sides and behind. SEATS = 4 keeps the
            // positions from repeating.
            double a = Math.toRadians(g.e.method_36454()) + i * (Math.PI / 2);
            double x = g.e.method_23317() - Math.sin(a) * 3.2;
            double z = g.e.method_23321() + Math.cos(a) * 3.2;
            // Riders are placed at the heightmap value of their own column with the ghast's yaw
            // and pitch 0.
            p.method_48105(l.level, x, ground(l.level, x, z), z, Set.of(),
                    g.e.method_36454(), 0, false);
            p.method_38785();
            i++;
        }
    }

    /** Climbs the fleet to jump height over the destination slots, then the
     *  riders leap off and glide toward their formation spots; the lift ends
     *  once all have landed. */
    private static void jump(MinecraftServer server, Lift l) {
        int n = l.ghasts.size();
        // The leap has not happened while nobody glides, no chest item is held and no ghast is
        // unloaded; after leap the second branch runs.
        if (l.gliding.isEmpty() && l.chest.isEmpty() && !anyJumped(l)) {
            boolean ready = true;
            for (int i = 0; i < n; i++) {
                Ghast g = l.ghasts.get(i);
                class_243 s = slot(l, i, n);
                // Jump height is capped at 24 above the slot's ground. Example: altitude 96 over
                // ground 64 gives 88.
                double y = Math.min(altitude(l, s), ground(l.level, s.field_1352, s.field_1350) + JUMP_HEIGHT);
                class_243 at = new class_243(s.field_1352, y, s.field_1350);
                steer(g.e, at, GHAST_SPEED, l.yaw);
                if (g.e.method_73189().method_1022(at) > 1.0) ready = false;
            }
            // Waits until every ghast is within 1 block of its jump point, or until phaseAge
            // reaches BOARD_TIMEOUT.
            if (!ready && l.phaseAge < BOARD_TIMEOUT) return;
            for (Ghast g : l.ghasts) leap(server, l, g);
            // The glide's GLIDE_TIMEOUT counts from the leap, not from the climb before it.
            l.phaseAge = 0;
            return;
        }
        // Gliding: steer each jumper toward its formation spot until it lands
        // or times out.
        int total = l.order.size();
        for (String glider : new ArrayList<>(l.gliding)) {
            class_3222 p = findBot(server, l, glider);
            // Missing or dead gliders simply drop out; any chest item stored for them is restored
            // by end.
            if (p == null || !p.method_5805()) { l.gliding.remove(glider); continue; }
            p.method_38785();
            // A glider counts as landed when method_24828 or method_5799 holds, or after
            // GLIDE_TIMEOUT phase ticks.
            if (p.method_24828() || p.method_5799() || l.phaseAge > GLIDE_TIMEOUT) {
                landed(l, p);
                continue;
            }
            // method_23668 is called only once the bot is falling (negative vertical velocity) and
            // method_6128 is false.
            if (!p.method_6128() && p.method_18798().field_1351 < 0) p.method_23668();
            // A name not found in order maps to index 0.
            int idx = Math.max(0, indexOf(l.order, p.method_5820()));
            // Glide targets are formation spots around dest spaced 2 blocks apart, unlike the
            // ghasts' 7.
            class_243 spot = FollowFormation.slotWorldSpaced(l.shape, idx, total, rowWidth(l),
                    l.dest, l.yaw, 2.0);
            double dx = spot.field_1352 - p.method_23317();
            double dz = spot.field_1350 - p.method_23321();
            double h = Math.sqrt(dx * dx + dz * dz);
            double drop = p.method_23318() - ground(l.level, p.method_23317(), p.method_23321());
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // Pitch follows the remaining drop over the distance, clamped to a glide.
            float pitch = (float) Math.toDegrees(Math.atan2(drop, Math.max(1.0, h)));
            pitch = Math.max(20f, Math.min(75f, pitch));
            p.method_36456(yaw);
            p.method_5847(yaw);
            p.method_36457(pitch);
        }
        // Ghasts are marked unloaded here so that anyJumped stays true.
        if (l.gliding.isEmpty()) {
            for (Ghast g : l.ghasts) g.unloaded = true; // jumpers landed on their own
            end(l, true);
        }
    }

    private static boolean anyJumped(Lift l) {
        for (Ghast g : l.ghasts) if (g.unloaded) return true;
        return false;
    }

    /** Dismounts one ghast's crew into a leap: chest items swapped for elytra,
     *  then each bot is set off on its own side of the ghast. */
    private static void leap(MinecraftServer server, Lift l, Ghast g) {
        g.unloaded = true;
        int i = 0;
        for (String n : g.crew) {
            class_3222 p = BotManager.resolveTrackedBotPlayer(server, n);
            if (p == null || p.method_5854() != g.e) continue;
            p.method_5848();
            class_1799 worn = p.method_6118(class_1304.field_6174);
            // Nothing is saved when the bot already wears the class_1802.field_8833 item, so
            // landed and end restore nothing for it.
            if (!worn.method_31574(class_1802.field_8833)) {
                l.chest.put(key(n), worn.method_7972());
                p.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8833));
            }
            // One direction per rider, quarter turns apart, diagonal to the ghast's heading.
            double a = Math.toRadians(g.e.method_36454()) + i * (Math.PI / 2) + Math.PI / 4;
            double ox = -Math.sin(a);
            double oz = Math.cos(a);
            double scatter = 3.5;
            // Each rider is placed 3.5 out and 2 above the ghast, facing outward with pitch 30.
            p.method_48105(l.level, g.e.method_23317() + ox * scatter, g.e.method_23318() + 2,
                    g.e.method_23321() + oz * scatter, Set.of(), (float) Math.toDegrees(Math.atan2(-ox, oz)),
                    30f, false);
            // The push carries on outward at 0.3 horizontally plus 0.25 upward.
            p.method_18800(ox * 0.3, 0.25, oz * 0.3);
            p.method_38785();
            // Joining gliding is what switches jump to its gliding branch on the next tick.
            l.gliding.add(key(n));
            i++;
        }
        l.level.method_43128(null, g.e.method_23317(), g.e.method_23318(), g.e.method_23321(),
                class_3417.field_14706, class_3419.field_15248, 1.0f, 0.8f);
    }

    /** A glider touched down: stop gliding and give back its chest item. */
    private static void landed(Lift l, class_3222 p) {
        String k = key(p.method_5820());
        l.gliding.remove(k);
        // Glide state is cleared through method_66281 only when method_6128 holds.
        if (p.method_6128()) p.method_66281();
        class_1799 old = l.chest.remove(k);
        if (old != null) p.method_5673(class_1304.field_6174, old);
        p.method_38785();
    }

    /** Concludes the lift: riders still aboard dismount, saved chest items
     *  come back, ghasts get their AI back, and with {@code march} the team
     *  marches on to the destination. */
    private static void end(Lift l, boolean march) {
        // Unregistered first, so tickBot and get stop seeing the lift at once.
        LIFTS.remove(key(l.team));
        MinecraftServer server = l.level.method_8503();
        // Walks order rather than seat, so bots that left or walk still have BY_BOT cleared and
        // their chest items restored.
        for (String n : l.order) {
            BY_BOT.remove(key(n));
            class_1799 old = l.chest.remove(key(n)); // restore chest items swapped for a jump
            class_3222 p = BotManager.resolveTrackedBotPlayer(server, n);
            if (p == null) continue;
            if (old != null) p.method_5673(class_1304.field_6174, old);
            Ghast g = l.seat.get(key(n));
            // Only bots still riding their own seat's ghast are dismounted.
            if (g != null && p.method_5854() == g.e) {
                p.method_5848();
                p.method_38785();
            }
        }
        for (Ghast g : l.ghasts) {
            // Restores the AI state recorded in hadAi on every remaining ghast.
            if (g.e instanceof class_1308 m) m.method_5977(!g.hadAi);
            // A ghast spawned for the lift rises away, its riders off, and is removed.
            if (g.spawned && g.e.method_5805()) DEPARTING.put(g.e, new int[]{0});
        }
        if (!march) return;
        TeamManager.BotTeam team = TeamManager.get(l.team);
        // Nothing marches if the team is gone or has no bots.
        if (team == null || team.getBotNames().isEmpty()) return;
        TeamMarch.start(team, TeamMarch.Destination.at(l.dest), l.dimension, l.formation,
                l.rowWidth, l.arrival);
    }

    /** Lifts departing ghasts up and removes them after {@link #DEPART_TICKS}. */
    private static void tickDeparting() {
        // Uses an explicit iterator so finished entries can be removed during the loop.
        Iterator<Map.Entry<class_1297, int[]>> it = DEPARTING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<class_1297, int[]> en = it.next();
            class_1297 e = en.getKey();
            if (!e.method_5805() || e.method_31481()) { it.remove(); continue; }
            // Drop any passengers first.
            if (e.method_5782()) e.method_5772();
            // Rising 0.25 per tick, a ghast climbs 15 blocks over DEPART_TICKS before removal.
            int t = ++en.getValue()[0];
            e.method_5814(e.method_23317(), e.method_23318() + 0.25, e.method_23321());
            e.method_18799(class_243.field_1353);
            if (t >= DEPART_TICKS) {
                if (e.method_73183() instanceof class_3218 sl) {
                    sl.method_65096(class_2398.field_11203, e.method_23317(), e.method_23318() + 2.0, e.method_23321(),
                            40, 1.5, 1.5, 1.5, 0.02);
                }
                e.method_31472();
                it.remove();
            }
        }
    }

    /** Moves an entity toward a point, capping horizontal speed and climb;
     *  it faces the travel direction, or {@code restYaw} when nearly still. */
    private static void steer(class_1297 e, class_243 at, double speed, float restYaw) {
        class_243 d = at.method_1020(e.method_73189());
        double h = Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350);
        // Example: d = (3, -1, 4) gives h = 5, hs = 0.6, hx = 0.36, hz = 0.48 and vy = -0.3.
        double hs = Math.min(speed, h);
        double hx = h > 1e-6 ? d.field_1352 / h * hs : 0;
        double hz = h > 1e-6 ? d.field_1350 / h * hs : 0;
        double vy = Math.max(-CLIMB_SPEED, Math.min(CLIMB_SPEED, d.field_1351));
        e.method_5814(e.method_23317() + hx, e.method_23318() + vy, e.method_23321() + hz);
        // Velocity is zeroed so no motion of its own adds to the position set here.
        e.method_18799(class_243.field_1353);
        // Below 0.08 per tick the computed yaw is replaced by restYaw, so a ghast settling on its
        // target does not spin.
        float yaw = hs > 0.08 ? (float) Math.toDegrees(Math.atan2(-hx, hz)) : restYaw;
        e.method_36456(yaw);
        // For class_1309 the yaw is also passed to method_5636 and method_5847, so body and head
        // turn with it.
        if (e instanceof class_1309 le) { le.method_5636(yaw); le.method_5847(yaw); }
    }

    /** Formation slot {@code i} of {@code n} around the anchor, at height 0. */
    private static class_243 slot(Lift l, int i, int n) {
        // Height 0 here; callers supply the altitude themselves.
        class_243 a = new class_243(l.anchor.field_1352, 0, l.anchor.field_1350);
        return FollowFormation.slotWorldSpaced(l.shape, i, n, rowWidth(l), a, l.yaw, GHAST_SPACING);
    }

    private static int rowWidth(Lift l) { return l.rowWidth > 0 ? l.rowWidth : 3; }

    /** Flight altitude for a slot: the cruise height, or the terrain under and
     *  ahead of it plus clearance, whichever is higher. */
    private static double altitude(Lift l, class_243 s) {
        // Look ahead along the route: ghasts climb before the terrain does.
        double ax = s.field_1352 - Math.sin(Math.toRadians(l.yaw)) * 8;
        double az = s.field_1350 + Math.cos(Math.toRadians(l.yaw)) * 8;
        return Math.max(l.cruise, Math.max(ground(l.level, s.field_1352, s.field_1350),
                ground(l.level, ax, az)) + CLEARANCE);
    }

    private static int ground(class_3218 level, double x, double z) {
        // Uses the class_2902.class_2903.field_13197 heightmap at the floored column; x = -0.5
        // reads column -1.
        return level.method_8624(class_2902.class_2903.field_13197, (int) Math.floor(x), (int) Math.floor(z));
    }

    private static float yawTo(class_243 from, class_243 to) {
        // Moving toward +z gives 0 and toward -x gives 90, the same convention steer uses.
        return (float) Math.toDegrees(Math.atan2(-(to.field_1352 - from.field_1352), to.field_1350 - from.field_1350));
    }

    /**
     * Ignores y, so ghasts at different heights above the same column count as being in place.
     */
    private static double horiz(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dz = a.field_1350 - b.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static int indexOf(List<String> names, String n) {
        // Case-insensitive, because callers pass names as the player reports them.
        for (int i = 0; i < names.size(); i++) if (names.get(i).equalsIgnoreCase(n)) return i;
        return -1;
    }

    private static class_3222 findBot(MinecraftServer server, Lift l, String lowerName) {
        // Maps a lowercase key back to the stored spelling before resolving the player.
        for (String n : l.order) if (key(n).equals(lowerName)) return BotManager.resolveTrackedBotPlayer(server, n);
        return null;
    }

    private static class_1799 harness() {
        // Falls back to class_1799.field_8037 when the id is not registered.
        return class_7923.field_41178
                .method_17966(class_2960.method_60656("white_harness"))
                .map(class_1799::new).orElse(class_1799.field_8037);
    }

    /**
     * Drops all state at once without restoring ghast AI, chest items or riders.
     */
    public static void clear() { LIFTS.clear(); BY_BOT.clear(); DEPARTING.clear(); }
}
