/*
 * Moves a team of bots across water in boats, as a job that persists across server ticks. start
 * collects the team's living bots in one level, finds launch spots on nearby water, reuses idle
 * boats or spawns tagged ones, and groups bots into crews. It then plans a single WaterRoute from
 * the boats' centroid to the destination. serverTick drives each convoy through BOARD, where bots
 * walk to and mount their boat, and then SAIL, where an anchor advances along the route and each
 * boat is steered toward its formation slot around it. tickBot overrides each assigned bot's own
 * movement. CONVOYS (by team) and BY_BOT (by bot) are shared static maps keyed by lowercased name;
 * end clears both, removes spawned boats and, after a finished trip, hands the team to TeamMarch.
 */
package tellarix.march;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_3730;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.bot.ai.FollowFormation;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;

/**
 * Persistent boat transport. The server tick moves every boat of a convoy along a planned water route.
 */
public final class BoatConvoy {

    /**
     * Maximum riders per boat; start lowers it when a smaller positive rider count is requested.
     */
    private static final int SEATS = 2;
    /**
     * Blocks between launch spots and between formation slots; also the per-index step back along
     * the route in slot's fallback.
     */
    private static final double BOAT_SPACING = 3.0;
    /**
     * Blocks the anchor advances along the route per tick, and only while enough boats are formed.
     */
    private static final double ANCHOR_SPEED = 0.30;
    /**
     * Cap on a boat's horizontal move per tick in steer.
     */
    private static final double BOAT_SPEED = 0.42;
    private static final double FORMED = 4.0;
    private static final double BOARD_REACH = 3.2;
    /**
     * After this many boarding ticks, bots within FIND_RANGE are seated from any distance; five
     * ticks later sailing starts regardless.
     */
    private static final int BOARD_TIMEOUT = 300;
    private static final int LAUNCH_RANGE = 32;
    /**
     * Half-size of the box searched for idle boats, and the maximum distance for late boarding.
     */
    private static final double FIND_RANGE = 48.0;
    /**
     * Ticks of near-zero progress before a boat starts a 40-tick recovery detour.
     */
    private static final int STUCK_TICKS = 30;
    private static final int SAIL_TIMEOUT = 3600;
    /**
     * Ticks of waiting for stranded swimmers before the convoy gives up and ends.
     */
    private static final int SWIM_WAIT = 600;
    private static final String TAG = "tellarix_convoy";

    /**
     * Read once from a JVM system property, so it is false unless that property is set to true at
     * startup.
     */
    private static final boolean DEBUG = Boolean.getBoolean("tellarix.airliftdebug");

    /**
     * BOARD lasts until every crew member is seated or the timeout passes; SAIL follows and never
     * returns to BOARD.
     */
    private enum Phase {
        BOARD,
        SAIL
    }

    /**
     * still counts ticks without progress, recover counts down a detour, and landed is set by
     * unload, after which sail and separate skip the boat.
     */
    private static final class Boat {
        final class_1297 entity;
        final boolean spawned;
        /**
         * Lowercase-insensitive lookups use key(name); the list order is each rider's index for
         * the sideways offset in unload.
         */
        final List<String> crew = new ArrayList<>();
        int still;
        int recover;
        boolean landed;

        /**
         * spawned marks boats this convoy created; dropBoats removes only these, and reused boats
         * stay in the world.
         */
        Boat(class_1297 entity, boolean spawned) {
            this.entity = entity;
            this.spawned = spawned;
        }
    }

    /**
     * Holds all mutable state of one team's trip; only this class's static methods change it, on
     * the server thread.
     */
    public static final class Convoy {
        public final String team;
        final class_3218 level;
        final class_243 dest;
        final String dimension;
        /**
         * shape positions the boats and is never NONE; formation keeps the requested value
         * unchanged for TeamMarch after arrival.
         */
        final FollowFormation.Type shape;
        final FollowFormation.Type formation;
        final int rowWidth;
        final TeamMarch.Arrival arrival;
        final List<Boat> boats = new ArrayList<>();
        /**
         * Maps each still-assigned bot's lowercased name to its boat; entries are removed as bots
         * are dropped, so its size is botCount.
         */
        final Map<String, Boat> seat = new HashMap<>();
        /**
         * Original names of every bot given a seat at start; end walks this list to clear BY_BOT
         * and dismount riders.
         */
        final List<String> order = new ArrayList<>();
        /**
         * Lowercased names of bots whose boat vanished before landing; tickBot hands them to
         * MountWalk.walk toward dest.
         */
        final Set<String> walking = new HashSet<>();
        /**
         * Shared by both swimmer waits in tick and sail, so time spent waiting adds up across
         * them.
         */
        int swimWait;
        Phase phase = Phase.BOARD;
        int age;
        /**
         * Reset to zero when SAIL begins, so BOARD_TIMEOUT and SAIL_TIMEOUT each measure their own
         * phase.
         */
        int phaseAge;
        int seats = SEATS;
        /**
         * anchor is the route point at arc length along, and yaw is the route heading there; both
         * change only when the anchor advances.
         */
        class_243 anchor;
        float yaw;
        WaterRoute route;
        double along;
        /**
         * Ticks since the anchor reached the route end; past 200, sail finishes even if some boats
         * are not formed.
         */
        int endAge;
        public int spawnedCount;

        Convoy(String team, class_3218 level, class_243 dest, String dimension,
               FollowFormation.Type formation, int rowWidth, TeamMarch.Arrival arrival) {
            this.team = team;
            this.level = level;
            this.dest = dest;
            this.dimension = dimension;
            this.formation = formation;
            // A NONE formation would give no slots, so boats use GRID in that case.
            this.shape = formation == FollowFormation.Type.NONE ? FollowFormation.Type.GRID : formation;
            this.rowWidth = rowWidth;
            this.arrival = arrival;
        }

        public int boatCount() {
            return boats.size();
        }

        public int botCount() {
            return seat.size();
        }
    }

    private static final Map<String, Convoy> CONVOYS = new HashMap<>();
    private static final Map<String, Convoy> BY_BOT = new HashMap<>();

    private BoatConvoy() {
    }

    /**
     * Locale.ROOT keeps keys the same under any default locale, so a name always maps to the same
     * entry.
     */
    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /**
     * Builds and registers a convoy, or throws IllegalStateException if there is no boat type, no
     * bot in this level, no water in range, or no boat could be placed. Any earlier convoy of the
     * team is stopped first. A riders value below 1 means the default SEATS.
     */
    public static Convoy start(MinecraftServer server, class_3218 level, TeamManager.BotTeam team, class_243 dest,
                               String dimension, FollowFormation.Type formation, int rowWidth,
                               TeamMarch.Arrival arrival, boolean spawnAll, int riders) {
        stop(team.getName());
        // For example, riders 1 gives one seat, riders 5 gives two, and riders 0 gives two.
        int seats = riders >= 1 ? Math.min(SEATS, riders) : SEATS;
        // Looks up the boat entity type by the id "oak_boat" in the entity registry; if the id is
        // absent, the result is null and start throws.
        class_1299<?> type = class_7923.field_41177
                .method_17966(class_2960.method_60656("oak_boat"))
                .orElse(null);
        if (type == null) {
            throw new IllegalStateException("No boats on this Minecraft version.");
        }
        List<class_3222> bots = new ArrayList<>();
        for (String name : team.getBotNames()) {
            class_3222 player = BotManager.resolveTrackedBotPlayer(server, name);
            if (player != null && player.method_5805() && player.method_51469() == level) {
                bots.add(player);
            }
        }
        if (bots.isEmpty()) {
            throw new IllegalStateException("No bots of team " + team.getName() + " are in this dimension.");
        }
        // The team centre is the plain average of the gathered bots' positions.
        class_243 centre = class_243.field_1353;
        for (class_3222 player : bots) {
            centre = centre.method_1019(player.method_73189());
        }
        centre = centre.method_1021(1.0 / bots.size());
        // Ceiling division: 5 bots with 2 seats give (5 + 1) / 2 = 3 boats.
        int needed = (bots.size() + seats - 1) / seats;
        List<class_243> spots = launchSpots(level, centre, dest, needed);
        if (spots.isEmpty()) {
            throw new IllegalStateException("No water within " + LAUNCH_RANGE + " blocks of team " + team.getName() + ".");
        }
        Convoy convoy = new Convoy(team.getName(), level, dest, dimension, formation, rowWidth, arrival);
        convoy.seats = seats;
        List<class_1297> free = new ArrayList<>();
        // Unless spawnAll is set, nearby boats of the same type that pass the filter and are not
        // claimed by any convoy are reused first, nearest the centre first.
        if (!spawnAll) {
            class_243 origin = centre;
            class_238 box = new class_238(centre, centre).method_1014(FIND_RANGE);
            free.addAll(level.method_8333(null, box, entity -> entity.method_5864() == type
                    && entity.method_5805() && !entity.method_5782() && !inUse(entity)));
            free.sort((a, b) -> Double.compare(a.method_5707(origin), b.method_5707(origin)));
        }
        List<class_3222> left = new ArrayList<>(bots);
        // Greedy grouping: take the first remaining bot plus its nearest seats - 1 others, and
        // give them the free launch spot nearest that bot. When spots run out, the remaining bots
        // get no seat and are not taken over by the convoy.
        while (!left.isEmpty() && !spots.isEmpty()) {
            class_3222 first = left.remove(0);
            List<class_3222> group = new ArrayList<>(List.of(first));
            left.sort((a, b) -> Double.compare(a.method_5858(first), b.method_5858(first)));
            while (group.size() < seats && !left.isEmpty()) {
                group.add(left.remove(0));
            }
            spots.sort((a, b) -> Double.compare(a.method_1025(first.method_73189()),
                    b.method_1025(first.method_73189())));
            class_243 spot = spots.remove(0);
            class_1297 entity;
            boolean spawned = false;
            if (!free.isEmpty()) {
                entity = free.remove(0);
                entity.method_5814(spot.field_1352, spot.field_1351, spot.field_1350);
            } else {
                entity = type.method_5883(level, class_3730.field_16461);
                if (entity == null) {
                    // If creation fails, this group stays unseated and its spot is used up.
                    continue;
                }
                entity.method_5814(spot.field_1352, spot.field_1351, spot.field_1350);
                entity.method_5780(TAG);
                level.method_8649(entity);
                level.method_65096(class_2398.field_11202, spot.field_1352, spot.field_1351 + 0.5, spot.field_1350,
                        20, 0.6, 0.2, 0.6, 0.1);
                spawned = true;
                convoy.spawnedCount++;
            }
            // Each boat starts facing the destination in a straight line, before any route is
            // known.
            entity.method_36456(yawTo(spot, dest));
            Boat boat = new Boat(entity, spawned);
            for (class_3222 player : group) {
                String name = player.method_5820();
                boat.crew.add(name);
                convoy.seat.put(key(name), boat);
                convoy.order.add(name);
            }
            convoy.boats.add(boat);
        }
        if (convoy.boats.isEmpty()) {
            throw new IllegalStateException("Could not put any boats in the water.");
        }
        // The route starts from the centroid of the placed boats, not from the bots' centre.
        class_243 lc = class_243.field_1353;
        for (Boat boat : convoy.boats) {
            lc = lc.method_1019(boat.entity.method_73189());
        }
        lc = lc.method_1021(1.0 / convoy.boats.size());
        convoy.route = WaterRoute.plan(level, lc, dest);
        if (DEBUG) {
            TellaRix.LOGGER.info("[TellaRix] [ConvoyDBG] route {} blocks via {} shore {}",
                    Math.round(convoy.route.length), convoy.route.pts, convoy.route.shore);
        }
        // The anchor starts at arc length 0, and along stays 0 until formation lets it advance.
        convoy.anchor = convoy.route.pointAt(0);
        convoy.yaw = convoy.route.yawAt(0);
        // Other transport modes of the team are stopped only once this convoy has been built
        // without throwing.
        TeamMarch.stop(team.getName());
        GhastAirlift.stop(team.getName());
        HorseRide.stop(team.getName());
        CONVOYS.put(key(team.getName()), convoy);
        for (String name : convoy.order) {
            BY_BOT.put(key(name), convoy);
        }
        return convoy;
    }

    public static Convoy get(String team) {
        return CONVOYS.get(key(team));
    }

    /**
     * Ends the convoy without handing over to TeamMarch, and returns the removed convoy or null if
     * the team had none.
     */
    public static Convoy stop(String team) {
        Convoy convoy = CONVOYS.get(key(team));
        if (convoy != null) {
            end(convoy, false);
        }
        return convoy;
    }

    /**
     * Linear scan over every boat of every convoy, so a boat is never claimed by two convoys.
     */
    private static boolean inUse(class_1297 entity) {
        for (Convoy convoy : CONVOYS.values()) {
            for (Boat boat : convoy.boats) {
                if (boat.entity == entity) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans a disc of radius LAUNCH_RANGE columns for water just below the world-surface height.
     * It ranks candidates by score, re-sorts them by distance to the best one so the spots
     * cluster, then greedily keeps roomy ones at least BOAT_SPACING apart until n are found. It
     * may return fewer than n.
     */
    private static List<class_243> launchSpots(class_3218 level, class_243 centre, class_243 dest, int n) {
        List<class_243> water = new ArrayList<>();
        int cx = (int) Math.floor(centre.field_1352);
        int cz = (int) Math.floor(centre.field_1350);
        for (int dx = -LAUNCH_RANGE; dx <= LAUNCH_RANGE; dx++) {
            for (int dz = -LAUNCH_RANGE; dz <= LAUNCH_RANGE; dz++) {
                // Disc test, for example dx 30, dz 10 gives 1000 and is kept, while dx 30, dz 12
                // gives 1044, which is over 1024, and is skipped.
                if (dx * dx + dz * dz > LAUNCH_RANGE * LAUNCH_RANGE) {
                    continue;
                }
                int x = cx + dx;
                int z = cz + dz;
                int top = level.method_8624(class_2902.class_2903.field_13197, x, z) - 1;
                if (isWater(level, x, top, z)) {
                    // Candidates sit on the centre of the water block's top face, one block above
                    // the water block.
                    water.add(new class_243(x + 0.5, top + 1.0, z + 0.5));
                }
            }
        }
        if (water.isEmpty()) {
            return water;
        }
        class_243 toward = new class_243(dest.field_1352 - centre.field_1352, 0, dest.field_1350 - centre.field_1350);
        // If the destination is straight above the centre, dir is zero and score reduces to plain
        // distance.
        class_243 dir = toward.method_1027() > 1.0E-6 ? toward.method_1029() : class_243.field_1353;
        water.sort((a, b) -> Double.compare(score(a, centre, dir), score(b, centre, dir)));
        class_243 first = water.get(0);
        water.sort((a, b) -> Double.compare(a.method_1025(first), b.method_1025(first)));
        List<class_243> out = new ArrayList<>();
        for (class_243 w : water) {
            boolean clear = true;
            for (class_243 o : out) {
                if (horiz(o, w) < BOAT_SPACING) {
                    clear = false;
                    break;
                }
            }
            if (clear && roomy(level, w)) {
                out.add(w);
                if (out.size() >= n) {
                    return out;
                }
            }
        }
        return out;
    }

    /**
     * Lower is better: horizontal distance minus half its projection toward the destination. A
     * spot 10 blocks ahead scores 5, 6 blocks sideways scores 6, and 10 blocks behind scores 15.
     */
    private static double score(class_243 w, class_243 centre, class_243 dir) {
        class_243 d = new class_243(w.field_1352 - centre.field_1352, 0, w.field_1350 - centre.field_1350);
        return d.method_1033() - 0.5 * d.method_1026(dir);
    }

    /**
     * Steps back down to the water block under the candidate and requires at least 3 of its 4
     * horizontal neighbours to be water.
     */
    private static boolean roomy(class_3218 level, class_243 w) {
        int x = (int) Math.floor(w.field_1352);
        int y = (int) Math.floor(w.field_1351) - 1;
        int z = (int) Math.floor(w.field_1350);
        int n = 0;
        if (isWater(level, x + 1, y, z)) n++;
        if (isWater(level, x - 1, y, z)) n++;
        if (isWater(level, x, y, z + 1)) n++;
        if (isWater(level, x, y, z - 1)) n++;
        return n >= 3;
    }

    private static boolean isWater(class_3218 level, int x, int y, int z) {
        return level.method_8316(new class_2338(x, y, z)).method_15767(class_3486.field_15517);
    }

    /**
     * Also accepts the block below, since a floating boat's y can sit in the air block above the
     * water.
     */
    private static boolean waterAt(class_3218 level, double x, double y, double z) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        int by = (int) Math.floor(y);
        return isWater(level, bx, by, bz) || isWater(level, bx, by - 1, bz);
    }

    /**
     * Returns true when the convoy controls this bot for the tick, and false to let its normal
     * behaviour run. Stranded bots walk to dest, seated bots are held still and turned with the
     * boat, and during BOARD unseated bots approach their boat. Crews of landed boats are released
     * once out of the boat.
     */
    public static boolean tickBot(class_3222 bot, MinecraftServer server, Consumer<class_243> chase) {
        // Fast path when no bot belongs to any convoy.
        if (BY_BOT.isEmpty()) {
            return false;
        }
        Convoy convoy = BY_BOT.get(key(bot.method_5820()));
        if (convoy == null) {
            return false;
        }
        if (convoy.walking.contains(key(bot.method_5820()))) {
            return MountWalk.walk(bot, convoy.dest, chase);
        }
        Boat boat = convoy.seat.get(key(bot.method_5820()));
        if (boat == null || (boat.landed && bot.method_5854() != boat.entity)) {
            return false;
        }
        if (bot.method_5854() == boat.entity) {
            // A seated bot's own movement is cancelled, and its yaw and head yaw are copied from
            // the boat each tick.
            BotCommands.stopMoving(bot);
            bot.method_5660(false);
            bot.method_5728(false);
            bot.method_36456(boat.entity.method_36454());
            bot.method_5847(boat.entity.method_36454());
            return true;
        }
        // Once sailing, an unseated bot that still has a seat is left to its normal behaviour.
        if (convoy.phase != Phase.BOARD) {
            return false;
        }
        MountWalk.approach(bot, boat.entity.method_73189(), chase);
        return true;
    }

    public static void serverTick(MinecraftServer server) {
        if (CONVOYS.isEmpty()) {
            return;
        }
        // Iterates over a copy because end removes entries from CONVOYS. An exception ends only
        // that convoy, without marching, so it cannot fail again each tick or stop the others.
        for (Convoy convoy : new ArrayList<>(CONVOYS.values())) {
            try {
                tick(server, convoy);
            } catch (Throwable t) {
                TellaRix.LOGGER.error("[TellaRix] boat convoy failed", t);
                end(convoy, false);
            }
        }
    }

    private static void tick(MinecraftServer server, Convoy convoy) {
        convoy.age++;
        convoy.phaseAge++;
        // Prunes dead or removed boats. Crews of boats lost before landing switch to walking and
        // stay in BY_BOT, while crews of landed boats are released.
        convoy.boats.removeIf(boat -> {
            if (boat.entity.method_5805() && !boat.entity.method_31481()) {
                return false;
            }
            for (String name : boat.crew) {
                convoy.seat.remove(key(name));
                if (!boat.landed) {
                    convoy.walking.add(key(name));
                } else {
                    BY_BOT.remove(key(name));
                }
            }
            return true;
        });
        if (convoy.boats.isEmpty()) {
            // Short-circuit order means swimWait only grows while someone is swimming and the
            // phase has not timed out; the trip ends with a march either way.
            if (!swimming(server, convoy) || convoy.phaseAge > SAIL_TIMEOUT || ++convoy.swimWait > SWIM_WAIT) {
                end(convoy, true);
            }
            return;
        }
        if (convoy.phase == Phase.BOARD) {
            board(server, convoy);
        } else {
            sail(server, convoy);
        }
    }

    /**
     * Seats each crew member who is within BOARD_REACH, or anywhere within FIND_RANGE after
     * BOARD_TIMEOUT, if the boat has fewer riders than seats. Missing or dead bots are skipped and
     * do not block the start of sailing.
     */
    private static void board(MinecraftServer server, Convoy convoy) {
        boolean all = true;
        for (Boat boat : convoy.boats) {
            for (String name : boat.crew) {
                class_3222 player = BotManager.resolveTrackedBotPlayer(server, name);
                if (player == null || !player.method_5805() || player.method_5854() == boat.entity) {
                    continue;
                }
                boolean reach = player.method_5739(boat.entity) <= BOARD_REACH;
                boolean late = convoy.phaseAge > BOARD_TIMEOUT && player.method_5739(boat.entity) < FIND_RANGE;
                if ((reach || late) && boat.entity.method_5685().size() < convoy.seats) {
                    // Dismounts the bot from any current vehicle before forcing it into the boat.
                    player.method_5848();
                    player.method_5873(boat.entity, true, true);
                }
                if (player.method_5854() != boat.entity) {
                    all = false;
                }
            }
        }
        // On the switch to SAIL, crew members not in their boat lose their seat and BY_BOT entry.
        // A boat left with no crew still sails in formation.
        if (all || convoy.phaseAge > BOARD_TIMEOUT + 5) {
            for (Boat boat : convoy.boats) {
                boat.crew.removeIf(name -> {
                    class_3222 player = BotManager.resolveTrackedBotPlayer(server, name);
                    if (player != null && player.method_5854() == boat.entity) {
                        return false;
                    }
                    convoy.seat.remove(key(name));
                    BY_BOT.remove(key(name));
                    return true;
                });
            }
            convoy.phase = Phase.SAIL;
            convoy.phaseAge = 0;
        }
    }

    /**
     * Steers every unlanded boat toward its slot, or toward a recovery point, and counts boats
     * that are formed. The anchor advances only when at least three quarters are formed: 3 of 4
     * gives 12 >= 12 and advances, while 2 of 4 gives 8 < 12 and waits.
     */
    private static void sail(MinecraftServer server, Convoy convoy) {
        int n = convoy.boats.size();
        int active = 0;
        int formed = 0;
        WaterRoute r = convoy.route;
        for (int i = 0; i < n; i++) {
            Boat boat = convoy.boats.get(i);
            if (boat.landed) {
                continue;
            }
            class_243 slot = slot(convoy, i, n);
            class_243 target = slot;
            if (boat.recover > 0) {
                // Recovery aims 4 blocks past the boat's nearest route position, never past the
                // anchor, so a stuck boat follows the route back for 40 ticks.
                target = r.pointAt(Math.min(convoy.along, r.closestS(boat.entity.method_73189()) + 4.0));
                boat.recover--;
            }
            double moved = steer(convoy, boat, target);
            // Stuck means moving under 0.02 blocks while more than a block from the target; still
            // does not grow during a recovery.
            if (moved < 0.02 && horiz(boat.entity.method_73189(), target) > 1.0) {
                if (++boat.still >= STUCK_TICKS && boat.recover == 0) {
                    boat.recover = 40;
                    boat.still = 0;
                }
            } else {
                boat.still = 0;
            }
            active++;
            if (horiz(boat.entity.method_73189(), slot) < FORMED) {
                formed++;
            }
        }
        separate(convoy);
        // Small tolerance so floating-point error at the clamp to route length still counts as the
        // end.
        boolean atEnd = convoy.along >= r.length - 0.01;
        if (!atEnd && formed * 4 >= active * 3) {
            convoy.along = Math.min(r.length, convoy.along + ANCHOR_SPEED);
            convoy.anchor = r.pointAt(convoy.along);
            convoy.yaw = r.yawAt(convoy.along);
        }
        if (atEnd) {
            convoy.endAge++;
        }
        if (DEBUG && convoy.phaseAge % 40 == 0) {
            TellaRix.LOGGER.info("[TellaRix] [ConvoyDBG] s {}/{} formed {}/{} anchor {}",
                    Math.round(convoy.along), Math.round(r.length), formed, active, convoy.anchor);
        }
        // Finished when no boat is active, or at the end with all formed, or 200 ticks after
        // reaching the end.
        boolean done = active == 0 || (atEnd && (formed == active || convoy.endAge > 200));
        if (done || convoy.phaseAge > SAIL_TIMEOUT) {
            for (Boat boat : convoy.boats) {
                unload(server, convoy, boat);
            }
            // Clearing the boats sends any later ticks through tick's no-boats branch, which keeps
            // waiting for swimmers.
            dropBoats(convoy);
            if (!swimming(server, convoy) || convoy.phaseAge > SAIL_TIMEOUT || ++convoy.swimWait > SWIM_WAIT) {
                end(convoy, true);
            }
        }
    }

    /**
     * Uses the formation slot around the anchor, at anchor height, if the route reports open water
     * there within radius 1. Otherwise it falls back to a route point (i + 1) * BOAT_SPACING
     * behind the anchor, clamped at the start; for example, boat 2 with along 10 gets s = 1.
     */
    private static class_243 slot(Convoy convoy, int i, int n) {
        class_243 slot = FollowFormation.slotWorldSpaced(convoy.shape, i, n, rowWidth(convoy), convoy.anchor,
                convoy.yaw, BOAT_SPACING);
        if (convoy.route.openAt(slot.field_1352, slot.field_1350, 1)) {
            return new class_243(slot.field_1352, convoy.anchor.field_1351, slot.field_1350);
        }
        return convoy.route.pointAt(Math.max(0.0, convoy.along - (i + 1) * BOAT_SPACING));
    }

    private static void separate(Convoy convoy) {
        int n = convoy.boats.size();
        // Pairwise check, so convoys larger than 160 boats skip it to bound the per-tick cost.
        if (n < 2 || n > 160) {
            return;
        }
        // boats closer than 1.6 blocks get nudged apart
        final double gap2 = 1.6 * 1.6;
        for (int i = 0; i < n; i++) {
            Boat a = convoy.boats.get(i);
            if (a.landed) {
                continue;
            }
            for (int j = i + 1; j < n; j++) {
                Boat b = convoy.boats.get(j);
                if (b.landed) {
                    continue;
                }
                double dx = b.entity.method_23317() - a.entity.method_23317();
                double dz = b.entity.method_23321() - a.entity.method_23321();
                double d2 = dx * dx + dz * dz;
                if (d2 >= gap2) {
                    continue;
                }
                double d = Math.sqrt(d2);
                // Boats at the same spot have no direction between them, so the later one is
                // pushed along +x.
                double ux = d < 1.0e-4 ? 1.0 : dx / d;
                double uz = d < 1.0e-4 ? 0.0 : dz / d;
                // Only the later boat of a pair moves, 0.12 blocks per tick, and never onto a spot
                // without water.
                double nx = b.entity.method_23317() + ux * 0.12;
                double nz = b.entity.method_23321() + uz * 0.12;
                if (waterAt(convoy.level, nx, b.entity.method_23318(), nz)) {
                    b.entity.method_5814(nx, b.entity.method_23318(), nz);
                }
            }
        }
    }

    /**
     * True if any stranded bot is alive and method_5799 holds for it; the waits in tick and sail
     * depend on this.
     */
    private static boolean swimming(MinecraftServer server, Convoy convoy) {
        for (String key : convoy.walking) {
            class_3222 player = BotManager.resolveTrackedBotPlayer(server, key);
            if (player != null && player.method_5805() && player.method_5799()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the boat by setting its position directly, at most BOAT_SPEED. It tries the diagonal
     * step, then x only, then z only, accepting the first whose new spot and a probe 0.7 further
     * ahead are water. It returns the distance moved or 0. For a target 3 east and 4 south, h is 5
     * and the step is (0.252, 0.336).
     */
    private static double steer(Convoy convoy, Boat boat, class_243 to) {
        class_1297 entity = boat.entity;
        double dx = to.field_1352 - entity.method_23317();
        double dz = to.field_1350 - entity.method_23321();
        double h = Math.sqrt(dx * dx + dz * dz);
        if (h < 0.05) {
            return 0;
        }
        double speed = Math.min(BOAT_SPEED, h);
        double sx = dx / h * speed;
        double sz = dz / h * speed;
        double[][] tries = {{sx, sz}, {sx, 0}, {0, sz}};
        for (double[] step : tries) {
            // Skips an axis-only step whose component is almost zero, which would not move the
            // boat.
            if (Math.abs(step[0]) + Math.abs(step[1]) < 0.02) {
                continue;
            }
            double nx = entity.method_23317() + step[0];
            double nz = entity.method_23321() + step[1];
            double fx = nx + Math.signum(step[0]) * 0.7;
            double fz = nz + Math.signum(step[1]) * 0.7;
            if (waterAt(convoy.level, nx, entity.method_23318(), nz)
                    && waterAt(convoy.level, fx, entity.method_23318(), fz)) {
                entity.method_5814(nx, entity.method_23318(), nz);
                class_243 dm = entity.method_18798();
                // Horizontal velocity is zeroed so physics does not add drift to the position just
                // set.
                entity.method_18800(0, dm.field_1351, 0);
                // Same heading formula as yawTo: moving along +z gives 0 and along +x gives -90.
                float yaw = (float) Math.toDegrees(Math.atan2(-step[0], step[1]));
                entity.method_36456(yaw);
                return Math.sqrt(step[0] * step[0] + step[1] * step[1]);
            }
        }
        return 0;
    }

    /**
     * Marks the boat landed and looks up to 8 blocks toward dest, straight and 1.5 blocks to
     * either side, for a column with no water at the top that is within 4 blocks of the boat's
     * height. Seated riders dismount and, if a shore is known, are placed beside it.
     */
    private static void unload(MinecraftServer server, Convoy convoy, Boat boat) {
        boat.landed = true;
        class_243 dir = new class_243(convoy.dest.field_1352 - boat.entity.method_23317(), 0,
                convoy.dest.field_1350 - boat.entity.method_23321());
        // A destination straight above or below the boat falls back to +z.
        dir = dir.method_1027() > 1.0E-6 ? dir.method_1029() : new class_243(0, 0, 1);
        class_243 shore = null;
        for (int dist = 1; dist <= 8 && shore == null; dist++) {
            for (int side = 0; side <= 2 && shore == null; side++) {
                double off = side == 0 ? 0 : (side == 1 ? 1.5 : -1.5);
                double x = boat.entity.method_23317() + dir.field_1352 * dist - dir.field_1350 * off;
                double z = boat.entity.method_23321() + dir.field_1350 * dist + dir.field_1352 * off;
                int top = convoy.level.method_8624(class_2902.class_2903.field_13197, (int) Math.floor(x),
                        (int) Math.floor(z));
                if (!isWater(convoy.level, (int) Math.floor(x), top - 1, (int) Math.floor(z))
                        && Math.abs(top - boat.entity.method_23318()) < 4.0) {
                    shore = new class_243(x, top, z);
                }
            }
        }
        int i = 0;
        for (String name : boat.crew) {
            class_3222 player = BotManager.resolveTrackedBotPlayer(server, name);
            if (player == null || player.method_5854() != boat.entity) {
                continue;
            }
            player.method_5848();
            // The route's planned shore is used only when nothing nearer was found and it lies
            // within 24 blocks.
            if (shore == null && convoy.route.shore != null
                    && horiz(convoy.route.shore, boat.entity.method_73189()) < 24.0) {
                shore = convoy.route.shore;
            }
            if (shore != null) {
                // Riders are spread across the heading at (i - 0.5): the first 0.5 blocks to one
                // side and the second 0.5 to the other.
                player.method_48105(convoy.level, shore.field_1352 - dir.field_1350 * (i - 0.5), shore.field_1351,
                        shore.field_1350 + dir.field_1352 * (i - 0.5), Set.of(), player.method_36454(), 0.0F, false);
            }
            i++;
        }
    }

    /**
     * Unregisters the convoy, releases every originally seated bot from BY_BOT, and dismounts
     * those still in their seat boat before spawned boats are removed. With march set, and if the
     * team still has bots, TeamMarch takes them the rest of the way on foot.
     */
    private static void end(Convoy convoy, boolean march) {
        CONVOYS.remove(key(convoy.team));
        MinecraftServer server = convoy.level.method_8503();
        for (String name : convoy.order) {
            BY_BOT.remove(key(name));
            class_3222 player = BotManager.resolveTrackedBotPlayer(server, name);
            Boat boat = convoy.seat.get(key(name));
            if (player != null && boat != null && player.method_5854() == boat.entity) {
                player.method_5848();
            }
        }
        dropBoats(convoy);
        if (!march) {
            return;
        }
        TeamManager.BotTeam team = TeamManager.get(convoy.team);
        if (team == null || team.getBotNames().isEmpty()) {
            return;
        }
        TeamMarch.start(team, TeamMarch.Destination.at(convoy.dest), convoy.dimension,
                convoy.formation, convoy.rowWidth, convoy.arrival);
    }

    /**
     * Only spawned boats that are still alive are removed, their riders first, with particles at
     * each. The list is cleared either way, so reused boats stay in the world.
     */
    private static void dropBoats(Convoy convoy) {
        for (Boat boat : convoy.boats) {
            if (!boat.spawned || !boat.entity.method_5805()) {
                continue;
            }
            if (boat.entity.method_5782()) {
                boat.entity.method_5772();
            }
            convoy.level.method_65096(class_2398.field_11203, boat.entity.method_23317(),
                    boat.entity.method_23318() + 0.5, boat.entity.method_23321(), 10, 0.5, 0.2, 0.5, 0.02);
            boat.entity.method_31472();
        }
        convoy.boats.clear();
    }

    /**
     * A row width of zero or below falls back to 3 boats per row.
     */
    private static int rowWidth(Convoy convoy) {
        return convoy.rowWidth > 0 ? convoy.rowWidth : 3;
    }

    /**
     * Heading in degrees from one point to another, 0 facing +z and -90 facing +x.
     */
    private static float yawTo(class_243 from, class_243 to) {
        return (float) Math.toDegrees(Math.atan2(-(to.field_1352 - from.field_1352), to.field_1350 - from.field_1350));
    }

    private static double horiz(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dz = a.field_1350 - b.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Forgets every convoy and bot mapping without dismounting anyone or removing spawned boats.
     */
    public static void clear() {
        CONVOYS.clear();
        BY_BOT.clear();
    }
}
