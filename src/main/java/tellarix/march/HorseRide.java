/*
 * Runs mounted marches for bot teams. start collects the team's bots in the given level and sorts
 * them by distance to the destination. The nearest get a horse, either reused from free ones
 * nearby or newly spawned, and the rest become walkers; the Ride is then registered in RIDES and
 * BY_BOT. serverTick advances each ride through BOARD, where riders are seated or moved to
 * walking, then RIDE, where an anchor advances toward the destination and each horse is placed
 * step by step toward its formation slot. tickBot, called per bot from the acting loop, holds
 * seated riders still and moves the other bots through MountWalk. Every ending passes through end,
 * which empties both maps, dismounts riders, restores horse AI and can start a TeamMarch.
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
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1496;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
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
 * Mounted march: a team's bots board horses and ride as one formation.
 *
 * <p>Free horses near the team are reused; missing ones are spawned with a
 * tag. Bots beyond the mounted count, or without a horse, walk. During the
 * ride an invisible anchor moves toward the destination and each horse is
 * moved toward its slot from {@link FollowFormation#slotWorldSpaced}. When the
 * ride ends on arrival, timeout or loss of the horses, the riders dismount and
 * a foot march takes over with the saved arrival behaviour.</p>
 */
public final class HorseRide {

    private HorseRide() {}

    /**
     * Distance between neighbouring formation slots, passed to FollowFormation.slotWorldSpaced in
     * ride.
     */
    private static final double SPACING = 3.6;
    /**
     * Most the anchor moves per tick. It is below HORSE_SPEED, so a horse on open ground can gain
     * on its moving slot.
     */
    private static final double ANCHOR_SPEED = 0.42;
    /**
     * Cap on one horse's step per tick in step; a horse closer than this to its slot moves only
     * the remaining distance.
     */
    private static final double HORSE_SPEED = 0.6;
    /**
     * Horizontal distance from its slot under which a horse counts as formed for the
     * three-quarters rule that lets the anchor advance.
     */
    private static final double FORMED = 5.0;
    /**
     * Distance within which a boarding rider is seated at once.
     */
    private static final double BOARD_REACH = 3.2;
    /**
     * Ticks of BOARD phase; after it riders up to 48 blocks away are seated anyway, and five ticks
     * later the phase closes regardless.
     */
    private static final int BOARD_TIMEOUT = 200;      // 10 s to board
    /**
     * Half-width of the box around the team centre searched for reusable horses.
     */
    private static final double FIND_RANGE = 32.0;
    /**
     * Consecutive ticks a horse may move under 0.02 while more than 1 block off its slot before it
     * is marked stuck.
     */
    private static final int STUCK_TICKS = 40;
    /**
     * Counted by phaseAge, which restarts when RIDE begins, so boarding time is not included.
     */
    private static final int RIDE_TIMEOUT = 4800;       // 4 min ride cap
    /**
     * Tag added to each horse spawned by start.
     */
    private static final String TAG = "tellarix_cavalry";
    /**
     * Horse armour ids, best first; armor takes the first id in this order that the bot carries.
     */
    private static final String[] ARMOR = {
            "netherite_horse_armor", "diamond_horse_armor", "golden_horse_armor",
            "iron_horse_armor", "copper_horse_armor", "leather_horse_armor"};

    /**
     * BOARD lasts until every rider is seated or the boarding timeout passes; RIDE lasts until
     * end.
     */
    private enum Phase { BOARD, RIDE }

    /**
     * One mount in a ride and the bot assigned to it.
     */
    private static final class Horse {
        final class_1297 entity;
        final boolean spawned;
        /**
         * Inverse of the flag that board sets to true on seated horses; end passes !hadAi back,
         * restoring the value read here. Non-mob entities count as true.
         */
        final boolean hadAi;
        final String rider;      // bot name
        /**
         * Consecutive ride ticks of too little progress while off the slot; any real progress
         * resets it.
         */
        int still;
        /**
         * Never cleared once set: the horse is skipped in ride and left out of the active, formed
         * and worst-distance figures.
         */
        boolean stuck;

        Horse(class_1297 entity, boolean spawned, String rider) {
            this.entity = entity;
            this.spawned = spawned;
            this.rider = rider;
            this.hadAi = !(entity instanceof class_1308 mob) || !mob.method_5987();
        }
    }

    /**
     * State of one team's mounted march, shared by start, tickBot, tick and end. Each bot in order
     * is keyed either in seat with a Horse or in walking; riders move from seat to walking when
     * their horse is lost or they fail to board.
     */
    public static final class Ride {
        public final String team;
        final class_3218 level;
        final class_243 dest;
        final String dimension;
        /**
         * shape is used for slot placement; formation is kept as given for the foot march that end
         * starts.
         */
        final FollowFormation.Type shape;
        final FollowFormation.Type formation;
        final int rowWidth;
        final TeamMarch.Arrival arrival;

        final List<Horse> horses = new ArrayList<>();
        final Map<String, Horse> seat = new HashMap<>(); // bot key -> mount
        final List<String> order = new ArrayList<>();    // stable slot order
        final Set<String> walking = new HashSet<>();     // bot keys marching on foot

        Phase phase = Phase.BOARD;
        int age;
        /**
         * Ticks in the current phase; reset to zero on entering RIDE, it drives both BOARD_TIMEOUT
         * and RIDE_TIMEOUT.
         */
        int phaseAge;
        /**
         * Formation centre; starts at the team's mean position and moves only horizontally toward
         * dest.
         */
        class_243 anchor;
        /**
         * Facing used to orient the slots, fixed at start as the direction from the initial anchor
         * to dest.
         */
        float yaw;

        /**
         * Counts for callers: horses spawned and horses given armour by start.
         */
        public int spawnedCount;
        public int armored;

        Ride(String team, class_3218 level, class_243 dest, String dimension,
             FollowFormation.Type formation, int rowWidth, TeamMarch.Arrival arrival) {
            this.team = team;
            this.level = level;
            this.dest = dest;
            this.dimension = dimension;
            this.formation = formation;
            // NONE is ridden as GRID so every horse still gets a slot, while formation keeps NONE
            // for the later foot march.
            this.shape = formation == FollowFormation.Type.NONE ? FollowFormation.Type.GRID : formation;
            this.rowWidth = rowWidth;
            this.arrival = arrival;
        }

        public int horseCount() { return horses.size(); }
        public int botCount() { return order.size(); }
        public int walkerCount() { return walking.size(); }
    }

    /**
     * Active rides keyed by lower-cased team name.
     */
    private static final Map<String, Ride> RIDES = new HashMap<>();
    /**
     * Lower-cased bot name to its ride for every bot in order; tickBot consults this first.
     */
    private static final Map<String, Ride> BY_BOT = new HashMap<>();
    /**
     * Cached on first lookup; stays null and is looked up again on the next call if the registry
     * has no horse entry.
     */
    private static class_1299<?> horseType;

    /**
     * Lower-cases with Locale.ROOT so map lookups ignore case and do not depend on the default
     * locale.
     */
    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private static class_1299<?> horseType() {
        if (horseType == null) {
            horseType = class_7923.field_41177
                    .method_17966(class_2960.method_60656("horse"))
                    .orElse(null);
        }
        return horseType;
    }

    // ---- start -----------------------------------------------------------

    /**
     * Start a mounted march. {@code mounted} is the number of bots to put on
     * horses (negative: all); the closest-to-destination bots ride and the rest
     * follow on foot.
     */
    public static Ride start(MinecraftServer server, class_3218 level, TeamManager.BotTeam team,
                             class_243 dest, String dimension, FollowFormation.Type formation,
                             int rowWidth, TeamMarch.Arrival arrival, boolean spawnAll, int mounted) {
        // Any earlier ride, airlift or convoy of this team ends first; stop here ends without a
        // foot march.
        stop(team.getName());
        GhastAirlift.stop(team.getName());
        BoatConvoy.stop(team.getName());
        class_1299<?> type = horseType();
        if (type == null) {
            throw new IllegalStateException("No horses on this Minecraft version.");
        }
        // Only tracked bots that pass the check and stand in the given level take part; the others
        // are neither riders nor walkers.
        List<class_3222> players = new ArrayList<>();
        for (String name : team.getBotNames()) {
            class_3222 player = BotManager.resolveTrackedBotPlayer(server, name);
            if (player != null && player.method_5805() && player.method_51469() == level) {
                players.add(player);
            }
        }
        if (players.isEmpty()) {
            throw new IllegalStateException("No bots of team " + team.getName() + " are in this dimension.");
        }
        // Team centre is the mean position: positions summed from the zero vector, then scaled by
        // 1/n, so three bots give the sum times one third.
        class_243 centre = class_243.field_1353;
        for (class_3222 player : players) {
            centre = centre.method_1019(player.method_73189());
        }
        centre = centre.method_1021(1.0D / players.size());
        // Closest to the destination ride and lead; the rest march in behind.
        players.sort((a, b) -> Double.compare(a.method_5707(dest), b.method_5707(dest)));
        // Example: 5 bots with mounted 3 give 3 riders; mounted -1 gives 5; mounted 9 gives 5.
        int riders = (mounted < 0) ? players.size() : Math.min(mounted, players.size());

        Ride ride = new Ride(team.getName(), level, dest, dimension, formation, rowWidth, arrival);
        List<class_1297> free = new ArrayList<>();
        // With spawnAll every rider gets a new horse; otherwise horses of the horse type within
        // FIND_RANGE of the centre that pass the checks and belong to no other ride are gathered.
        if (!spawnAll) {
            // centre is reassigned above, so the sort lambda cannot capture it; origin is an
            // effectively final copy.
            class_243 origin = centre;
            free.addAll(level.method_8333(null,
                    new class_238(centre, centre).method_1014(FIND_RANGE),
                    e -> e.method_5864() == type && e.method_5805()
                            && !e.method_5782() && !inUse(e)));
            free.sort((a, b) -> Double.compare(a.method_5707(origin), b.method_5707(origin)));
        }
        // Bots are taken in distance order; indexes below riders get a mount and the rest become
        // walkers.
        for (int i = 0; i < players.size(); i++) {
            class_3222 bot = players.get(i);
            String name = bot.method_5820();
            ride.order.add(name);
            if (i >= riders) {
                ride.walking.add(key(name));              // reserve: marches on foot
                continue;
            }
            boolean spawned = false;
            class_1297 entity;
            if (!free.isEmpty()) {
                // Each rider takes the free horse nearest to itself.
                free.sort((a, b) -> Double.compare(a.method_5858(bot), b.method_5858(bot)));
                entity = free.remove(0);
            } else {
                // Once free horses run out a new one is created and placed beside the bot, facing
                // the bot's way.
                entity = type.method_5883(level, class_3730.field_16461);
                if (entity == null) {
                    ride.walking.add(key(name));          // no horse could be created: walk
                    continue;
                }
                class_243 spot = beside(level, bot);
                entity.method_5814(spot.field_1352, spot.field_1351, spot.field_1350);
                entity.method_36456(bot.method_36454());
                entity.method_5780(TAG);                  // mark as spawned for the ride
                level.method_8649(entity);
                level.method_65096(class_2398.field_11203, spot.field_1352,
                        spot.field_1351 + 0.8D, spot.field_1350, 8, 0.4D, 0.4D, 0.4D, 0.02D);
                spawned = true;
                ride.spawnedCount++;
            }
            if (entity instanceof class_1496 abstractHorse) {
                abstractHorse.method_6766(true);          // tamed
            }
            // Fills that equipment slot with a new stack only when it is empty; an existing item
            // is kept.
            if (entity instanceof class_1309 living
                    && living.method_6118(class_1304.field_55946).method_7960()) {
                living.method_5673(class_1304.field_55946, new class_1799(class_1802.field_8175));
            }
            // armored counts only horses that actually received armour from the bot.
            if (entity instanceof class_1309 living && armor(bot, living)) {
                ride.armored++;
            }
            Horse mount = new Horse(entity, spawned, name);
            ride.horses.add(mount);
            ride.seat.put(key(name), mount);
        }
        // Fails only when riders were wanted and none got a horse. With mounted 0 the ride is
        // still registered, and its first tick finds no horses and ends into a foot march.
        if (ride.horses.isEmpty() && riders > 0) {
            throw new IllegalStateException("Could not bring any horses.");
        }
        ride.anchor = centre;
        ride.yaw = yawTo(ride.anchor, dest);
        // A ride cancels any foot march for the same team, and will hand off to
        // a fresh one if it ends while bots remain.
        TeamMarch.stop(team.getName());
        // Registered last, so an exception thrown above leaves nothing in RIDES or BY_BOT.
        RIDES.put(key(team.getName()), ride);
        for (String name : ride.order) {
            BY_BOT.put(key(name), ride);
        }
        return ride;
    }

    /** A spot beside the bot at ground height, where a new mount spawns. */
    private static class_243 beside(class_3218 level, class_3222 bot) {
        // Offset 1.6 blocks to the side of the bot's facing (yaw plus 90 degrees); yaw 0 gives an
        // offset of -1.6 on the first horizontal axis and 0 on the other.
        double yaw = Math.toRadians(bot.method_36454() + 90.0F);
        double x = bot.method_23317() - Math.sin(yaw) * 1.6D;
        double z = bot.method_23321() + Math.cos(yaw) * 1.6D;
        int gy = ground(level, x, z, bot.method_23318());
        // If the column's chunk is not loaded, the bot's own height is used.
        return new class_243(x, gy == Integer.MIN_VALUE ? bot.method_23318() : gy, z);
    }

    /** Equip an unarmoured horse with the best armour the bot carries. */
    private static boolean armor(class_3222 bot, class_1309 horse) {
        // Returns false without touching the inventory when the horse already has something in
        // that slot.
        if (!horse.method_6118(class_1304.field_48824).method_7960()) return false;
        class_1661 inventory = bot.method_31548();
        // The outer loop over ARMOR makes the best kind win even when a worse one sits earlier in
        // the inventory.
        for (String id : ARMOR) {
            for (int i = 0; i < inventory.method_5439(); i++) {
                class_1799 stack = inventory.method_5438(i);
                if (stack.method_7960()) continue;
                String stackId = class_7923.field_41178
                        .method_10221(stack.method_7909()).method_12832();
                if (stackId.equals(id)) {
                    // The horse gets a single item from the matching stack, and the search stops
                    // at the first match.
                    horse.method_5673(class_1304.field_48824, stack.method_7971(1));
                    return true;
                }
            }
        }
        return false;
    }

    public static Ride get(String team) {
        return RIDES.get(key(team));
    }

    /**
     * Ends without a follow-up foot march and returns the ride that was running, or null.
     */
    public static Ride stop(String team) {
        Ride ride = RIDES.get(key(team));
        if (ride != null) {
            end(ride, false);
        }
        return ride;
    }

    /**
     * Scans every ride's horses by identity, so one horse is never claimed by two rides.
     */
    private static boolean inUse(class_1297 entity) {
        for (Ride ride : RIDES.values()) {
            for (Horse mount : ride.horses) {
                if (mount.entity == entity) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- per-bot hook ----------------------------------------------------

    /**
     * Per-bot hook for the acting loop. Walkers head for the destination on
     * foot, seated riders sit still facing the horse's way, and riders still
     * boarding approach their mount. Returns whether the ride handled the bot.
     */
    public static boolean tickBot(class_3222 bot, MinecraftServer server,
                                  Consumer<class_243> chase) {
        if (BY_BOT.isEmpty()) return false;   // fast path when nothing rides
        String k = key(bot.method_5820());
        Ride ride = BY_BOT.get(k);
        if (ride == null) return false;
        // Walkers are handled only while MountWalk.walk says so; a walker already riding something
        // falls back to the normal loop.
        if (ride.walking.contains(k)) {
            return MountWalk.walk(bot, ride.dest, chase);
        }
        Horse mount = ride.seat.get(k);
        if (mount == null) return false;
        if (bot.method_5854() == mount.entity) {
            // Seated: keep mounted, face the way of travel.
            BotCommands.stopMoving(bot);
            bot.method_5660(false);
            bot.method_5728(false);
            bot.method_36456(mount.entity.method_36454());
            bot.method_5847(mount.entity.method_36454());
            return true;
        }
        // During BOARD an unseated rider walks to its horse, and board seats it once it is within
        // reach.
        if (ride.phase == Phase.BOARD) {
            MountWalk.approach(bot, mount.entity.method_73189(), chase);
            return true;
        }
        return false;   // unseated rider after boarding: left to the normal loop
    }

    // ---- per-tick advance --------------------------------------------------

    public static void serverTick(MinecraftServer server) {
        if (RIDES.isEmpty()) return;
        // Iterates over a copy because tick and end remove rides from RIDES.
        for (Ride ride : new ArrayList<>(RIDES.values())) {
            try {
                tick(server, ride);
            } catch (Throwable t) {
                TellaRix.LOGGER.error("[TellaRix] horse ride failed", t);
                end(ride, false);
            }
        }
    }

    private static void tick(MinecraftServer server, Ride ride) {
        ride.age++;
        ride.phaseAge++;
        // Despawned / killed horses shift their rider onto foot.
        ride.horses.removeIf(mount -> {
            // A horse stays while its entity passes both checks; otherwise its rider moves from
            // seat to walking.
            if (mount.entity.method_5805() && !mount.entity.method_31481()) return false;
            ride.seat.remove(key(mount.rider));
            ride.walking.add(key(mount.rider));
            return true;
        });
        if (ride.horses.isEmpty()) {
            end(ride, true);    // no mounts -> the whole march finishes on foot
            return;
        }
        if (ride.phase == Phase.BOARD) {
            board(server, ride);
        } else {
            ride(server, ride);
        }
    }

    /** Seat each rider on its mount once in reach, or anyway after the timeout. */
    private static void board(MinecraftServer server, Ride ride) {
        // Stays true only if every resolved, live rider ends this pass seated; bots that cannot be
        // resolved do not hold up boarding.
        boolean boarded = true;
        for (Horse mount : ride.horses) {
            class_3222 bot = BotManager.resolveTrackedBotPlayer(server, mount.rider);
            if (bot == null || !bot.method_5805() || bot.method_5854() == mount.entity) {
                continue;
            }
            boolean near = bot.method_5739(mount.entity) <= BOARD_REACH;
            // Example: at phaseAge 201 a rider 20 blocks off is seated; one 60 blocks off is not.
            boolean late = ride.phaseAge > BOARD_TIMEOUT && bot.method_5739(mount.entity) < 48.0D;
            if (near || late) {
                bot.method_5848();   // leave any current vehicle first
                bot.method_5873(mount.entity, true, true);
            }
            if (bot.method_5854() != mount.entity) {
                boarded = false;
            }
        }
        // Boarding closes when everyone is seated or at phaseAge 206, which gives the late seating
        // of ticks 201 to 205 a chance first.
        if (boarded || ride.phaseAge > BOARD_TIMEOUT + 5) {
            // Riders who never got on walk instead; seated riders' mounts have
            // their own AI switched off.
            ride.horses.removeIf(mount -> {
                // Riders whose bot cannot be resolved count as not seated and move to walking.
                class_3222 bot = BotManager.resolveTrackedBotPlayer(server, mount.rider);
                if (bot != null && bot.method_5854() == mount.entity) {
                    if (mount.entity instanceof class_1308 mob) {
                        mob.method_5977(true);
                    }
                    return false;
                }
                ride.seat.remove(key(mount.rider));
                ride.walking.add(key(mount.rider));
                return true;
            });
            ride.phase = Phase.RIDE;
            ride.phaseAge = 0;
            // If nobody got seated, the ride ends at once into a foot march.
            if (ride.horses.isEmpty()) end(ride, true);
        }
    }

    /**
     * Move every horse toward its formation slot around the anchor, advance the
     * anchor toward the destination while the formation holds, and end the ride
     * on arrival, when all horses are stuck, or on timeout.
     */
    private static void ride(MinecraftServer server, Ride ride) {
        int count = ride.horses.size();
        // Falls back to 3 slots per row when no row width was given.
        int perRow = rowWidth(ride);
        int active = 0;
        int formed = 0;
        double worstMounted = 0.0D;
        // Slot index follows the position in horses, which shrinks as horses are lost, so slots
        // can shift between ticks.
        for (int i = 0; i < count; i++) {
            Horse mount = ride.horses.get(i);
            if (mount.stuck) continue;
            class_243 slot = FollowFormation.slotWorldSpaced(ride.shape, i, count,
                    perRow, ride.anchor, ride.yaw, SPACING);
            double moved = step(ride, mount, slot);
            // No progress means moving under 0.02 while still more than 1 block from the slot; a
            // horse resting on its slot builds no count.
            if (moved < 0.02D && horiz(mount.entity.method_73189(), slot) > 1.0D) {
                if (++mount.still >= STUCK_TICKS) {
                    mount.stuck = true;      // terrain: this one is on its own
                }
            } else {
                mount.still = 0;
            }
            // Stuck horses are left out of active, formed and worstMounted.
            if (!mount.stuck) {
                double off = horiz(mount.entity.method_73189(), slot);
                worstMounted = Math.max(worstMounted, off);
                active++;
                if (off < FORMED) formed++;
            }
        }
        // The anchor only advances while at least three quarters of the active
        // horses are near their slots.
        double left = horiz(ride.anchor, ride.dest);
        // Three quarters in integers: with 7 active horses, formed*4 >= 21 needs 6 formed.
        if (formed * 4 >= active * 3 && left > 0.01D) {
            class_243 toward = new class_243(ride.dest.field_1352 - ride.anchor.field_1352, 0.0D,
                    ride.dest.field_1350 - ride.anchor.field_1350).method_1029();
            // Moves at most ANCHOR_SPEED and never past dest; with 0.3 left the step is 0.3.
            ride.anchor = ride.anchor.method_1019(toward.method_1021(Math.min(ANCHOR_SPEED, left)));
        }

        // left is measured before this tick's anchor move, so arrival is seen on a later tick,
        // once every active horse is also within 1.5 of its slot.
        boolean arrived = left <= 0.01D && worstMounted < 1.5D;
        boolean allStuck = true;
        for (Horse mount : ride.horses) {
            if (!mount.stuck) {
                allStuck = false;
                break;
            }
        }
        // phaseAge counts from the start of RIDE, so RIDE_TIMEOUT excludes boarding time.
        if (arrived || allStuck || ride.phaseAge > RIDE_TIMEOUT) {
            end(ride, true);   // hand over to a foot march
        }
    }

    /**
     * Move the horse straight toward its slot, trying the full step and then
     * each axis alone; returns the distance moved.
     */
    private static double step(Ride ride, Horse mount, class_243 slot) {
        class_1297 horse = mount.entity;
        double dx = slot.field_1352 - horse.method_23317();
        double dz = slot.field_1350 - horse.method_23321();
        // Flat distance only; height comes from ground at the target column.
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.05D) return 0.0D;
        // Example: a slot 3 and 4 away gives len 5 and a step of (0.36, 0.48); a slot 0.3 away is
        // reached in one step.
        double speed = Math.min(HORSE_SPEED, len);
        double mx = dx / len * speed;
        double mz = dz / len * speed;
        // Tries the full diagonal first, then each axis alone, so a horse blocked on one axis can
        // still slide along the other.
        double[][] tries = {{mx, mz}, {mx, 0.0D}, {0.0D, mz}};
        for (double[] step : tries) {
            // Skips an axis-only try whose part is near zero, as when the slot lies straight along
            // one axis.
            if (Math.abs(step[0]) + Math.abs(step[1]) < 0.02D) continue;
            double nx = horse.method_23317() + step[0];
            double nz = horse.method_23321() + step[1];
            int gy = ground(ride.level, nx, nz, horse.method_23318());
            // Rejects unloaded columns and height changes above 1.2 blocks.
            if (gy == Integer.MIN_VALUE || Math.abs(gy - horse.method_23318()) > 1.2D) continue;
            if (ride.level.method_8316(class_2338.method_49637(nx, gy - 1, nz))
                    .method_15767(class_3486.field_15517)) continue;   // no swimming cavalry
            // Steps up to higher ground at once; going down drops at most 0.6 per step, so from 70
            // to ground 69 it moves to 69.4.
            double ny = gy > horse.method_23318() ? gy : Math.max(gy, horse.method_23318() - 0.6D);
            horse.method_5814(nx, ny, nz);
            horse.method_18799(class_243.field_1353);
            // Same atan2(-a, b) convention as yawTo; a step of (0, 0.6) gives 0 degrees.
            float yaw = (float) Math.toDegrees(Math.atan2(-step[0], step[1]));
            horse.method_36456(yaw);
            if (horse instanceof class_1309 mob) {
                mob.method_5636(yaw);
                mob.method_5847(yaw);
            }
            // Returns the length of the step taken: 0.6 for a full step, or 0.36 for the first
            // axis alone in the example above.
            return Math.sqrt(step[0] * step[0] + step[1] * step[1]);
        }
        return 0.0D;
    }

    /** Ground height for the column near {@code riderY}, or {@code Integer.MIN_VALUE} if the chunk is not loaded. */
    private static int ground(class_3218 level, double x, double z, double riderY) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        // Block coordinates shifted right by 4 give the chunk coordinates.
        if (!level.method_8393(bx >> 4, bz >> 4)) return Integer.MIN_VALUE;
        int surface = level.method_8624(class_2902.class_2903.field_13203, bx, bz);
        // The surface value is used when it is at most 1.5 above riderY; a higher surface means
        // the rider is under cover, so a local floor is searched instead.
        if (surface <= riderY + 1.5D) return surface;
        // Scans from one above down to two below riderY (riderY 64.2 checks 65 down to 62) for the
        // first y where the block below fails the block test and the blocks at y and y+1 pass it.
        for (int y = (int) Math.floor(riderY) + 1; y >= (int) Math.floor(riderY) - 2; y--) {
            class_2338 pos = new class_2338(bx, y, bz);
            if (!level.method_8320(pos.method_10074()).method_26215()
                    && level.method_8320(pos).method_26215()
                    && level.method_8320(pos.method_10084()).method_26215()) {
                return y;
            }
        }
        // With no such y, falls back to the surface value even though it is well above the rider.
        return surface;
    }

    /**
     * Dismount the riders, restore each horse's AI and — when {@code march} is
     * set — hand the bots over to a foot march finishing at the destination
     * with the saved arrival behaviour.
     */
    private static void end(Ride ride, boolean march) {
        // Both maps are cleared first, so tickBot stops handling these bots and inUse releases
        // their horses even if a later step throws.
        RIDES.remove(key(ride.team));
        MinecraftServer server = ride.level.method_8503();
        for (String name : ride.order) {
            BY_BOT.remove(key(name));
        }
        // Only horses still listed are dismounted and restored; horses dropped during boarding
        // never had their flag switched by board.
        for (Horse mount : ride.horses) {
            class_3222 bot = BotManager.resolveTrackedBotPlayer(server, mount.rider);
            if (bot != null && bot.method_5854() == mount.entity) {
                bot.method_5848();   // slide off the seat
            }
            if (mount.entity instanceof class_1308 mob) {
                // Restores the flag read when the Horse was made; board had set it to true on
                // seated horses.
                mob.method_5977(!mount.hadAi);
            }
        }
        // Without march, the bots are left where they stopped.
        if (!march) return;
        TeamManager.BotTeam team = TeamManager.get(ride.team);
        // TeamMarch.start gets the original formation, so NONE is passed on as NONE.
        if (team == null || team.getBotNames().isEmpty()) return;
        TeamMarch.start(team, TeamMarch.Destination.at(ride.dest), ride.dimension,
                ride.formation, ride.rowWidth, ride.arrival);
    }

    /**
     * Ends every ride without foot marches, then empties both maps.
     */
    public static void clear() {
        for (Ride ride : new ArrayList<>(RIDES.values())) {
            end(ride, false);
        }
        RIDES.clear();
        BY_BOT.clear();
    }

    private static int rowWidth(Ride ride) {
        return ride.rowWidth > 0 ? ride.rowWidth : 3;
    }

    /**
     * Same convention as step's yaw: a target straight ahead along the positive second horizontal
     * axis gives 0.
     */
    private static float yawTo(class_243 a, class_243 b) {
        return (float) Math.toDegrees(Math.atan2(-(b.field_1352 - a.field_1352), b.field_1350 - a.field_1350));
    }

    /**
     * Ignores height, so arrival, formation and stuck checks all use flat distances.
     */
    private static double horiz(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dz = a.field_1350 - b.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }
}
