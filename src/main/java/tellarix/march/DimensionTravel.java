/*
 * Moves a named group of bots between the Overworld and the Nether or the End, one server tick at
 * a time. start picks the dimension most of the group is in and the portal kind. It then either
 * adopts the nearest portal (usePortal works out entry cells and a queue point) or plans a build
 * (planNether or planEnd fill a step list for one builder). All trips share the static TRIPS list
 * and the BY_BOT map. tick is called per bot and hands it to the builder, waiting, funnel or
 * stepOut logic. serverTick must run every server tick to retire finished or overdue trips; fail
 * and cancel release bots early.
 */
package tellarix.march;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2333;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tellarix.compat.McCompat;
import tellarix.i18n.VexText;
import tellarix.nullsys.NullPortals;
import tellarix.platform.Internals;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;
import tellarix.util.VexLog;
import tellarix.util.WebPlacer;

/**
 * Grouped dimension travel through Nether and End portals.
 *
 * With a portal near, the group walks to it and funnels through its entry cells one
 * bot per cell, queueing for a free one.
 *
 * With no portal near, the group's best-stocked member builds one from the pooled
 * items: a 4x5 obsidian frame lit with flint and steel or a fire charge, or an End
 * portal ring (filling a found frame with eyes of ender, or placing 12 frames and
 * their eyes). The others wait clear of the site, then everyone funnels through.
 */
public final class DimensionTravel {
    /**
     * Only the fallback paths in build and finishBuild write to this logger, through
     * VexLog.detail.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("TellaRix-Dimension");

    /**
     * findBlock scans 8 chunks each way around the centre's chunk, 17 by 17 chunks. That reaches
     * 128 to 143 blocks from the centre along each axis, depending on where the centre sits in its
     * chunk.
     */
    private static final int SEARCH_CHUNKS = 8;
    /**
     * build stores now + 5 in nextStepTick, so the builder does at most one step every 5 ticks and
     * only looks at the target in between.
     */
    private static final int PLACE_EVERY = 5;     // ticks between placements
    /**
     * The horizontal distance from a stand or wait spot at which a bot counts as in place.
     */
    private static final double STAND_REACH = 1.2;
    /**
     * Counted from standSince, which build resets after every step, so each step gets its own
     * allowance. The fallback only applies within 8 blocks of the goal.
     */
    private static final int STAND_WALK_LIMIT = 400; // off-spot longer than this: build from here
    private static final int ADMIT_LIMIT = 300;   // ticks of navigating without crossing: queue again
    /**
     * After arriving, a bot that has not reached its step-out goal within this many ticks is
     * marked done anyway.
     */
    private static final int STEP_OUT_TICKS = 160;
    /**
     * serverTick drops a trip once now - started exceeds this, releasing every member still on it.
     */
    private static final int TRIP_LIMIT = 6000;

    private DimensionTravel() {}

    /**
     * The destinations a caller may ask for. key is compared by reference with a level's dimension
     * key throughout, so each constant must hold the same key object the server uses.
     */
    public enum Dest {
        OVERWORLD(class_1937.field_25179, "the Overworld"),
        NETHER(class_1937.field_25180, "the Nether"),
        END(class_1937.field_25181, "the End");

        final class_5321<class_1937> key;
        final String label;

        Dest(class_5321<class_1937> key, String label) {
            this.key = key;
            this.label = label;
        }

        /**
         * Case-insensitive; null or an unknown word gives null. For example "The_End" lowercases
         * to "the_end" and gives END.
         */
        public static Dest parse(String s) {
            if (s == null) return null;
            return switch (s.toLowerCase(Locale.ROOT)) {
                case "overworld", "world", "home" -> OVERWORLD;
                case "nether", "the_nether" -> NETHER;
                case "end", "the_end" -> END;
                default -> null;
            };
        }

        /**
         * Only the main spelling of each destination is listed; aliases such as "world" and "home"
         * are accepted by parse but not offered here.
         */
        public static List<String> names() {
            return List.of("nether", "end", "overworld");
        }
    }

    private enum Kind { NETHER, END }        // which kind of portal the trip goes through
    private enum Phase { BUILD, FUNNEL }
    /**
     * PLACE puts the step's block item at pos; USE clicks pos with the item, which is how frames
     * get eyes and the frame gets lit.
     */
    private enum StepKind { PLACE, USE }

    /**
     * One build action. steps are run strictly in list order by build, which advances Trip.step.
     */
    private record Step(StepKind kind, class_2338 pos, class_1792 item) {}

    /**
     * All state for one group's crossing. Every member's BY_BOT entry points at the same instance,
     * and it is only changed from tick, serverTick, start, cancel and fail.
     */
    private static final class Trip {
        final String label;
        final List<String> members;          // bot names
        final class_5321<class_1937> from;
        final class_5321<class_1937> to;
        final Dest dest;
        final Kind kind;
        final int started;
        // Route
        Phase phase;
        /**
         * Connected cells of the portal block, flood-filled from the found cell and capped at 64.
         */
        final Set<class_2338> portal = new HashSet<>();
        /**
         * The lowest row of portal cells, nearest the group first. cellOf stores indices into this
         * list, so whenever usePortal rebuilds it, the old indices no longer mean anything.
         */
        final List<class_2338> entries = new ArrayList<>();
        /**
         * queueAt is 2 (Nether) or 3.5 (End) blocks from the entries' midpoint along queueDir, a
         * horizontal unit vector toward the side the group waits on.
         */
        class_243 queueAt;
        class_243 queueDir;
        // Building
        String builder;
        final List<Step> steps = new ArrayList<>();
        /**
         * Index of the next step to run; once it reaches steps.size() the build is finished.
         */
        int step;
        int nextStepTick;
        class_2338 stand;
        /**
         * Tick when the builder first failed to be in place for the current step; -1 while it is
         * in place or the step has just changed.
         */
        int standSince = -1;
        /**
         * Only set by planNether; finishBuild uses these to probe and light the frame's interior.
         */
        class_2338 frameBase;
        class_2350.class_2351 frameAxis;
        /**
         * Centre of the spot where non-builders wait during the build; tick fans them out around
         * it.
         */
        class_243 waitAt;
        // Funnel
        final Map<String, Integer> cellOf = new HashMap<>();   // lowercased name -> entry index
        /**
         * Tick at which each bot got its cell; compared with ADMIT_LIMIT in funnel.
         */
        final Map<String, Integer> admittedAt = new HashMap<>();
        final Set<String> crossed = new HashSet<>();        // stepped out, walking clear
        final Set<String> done = new HashSet<>();           // stepped out and clear
        final Map<String, class_243> outGoal = new HashMap<>();
        final Map<String, Integer> outSince = new HashMap<>();
        /**
         * Tick when a bot on a non-Nether trip was first found inside a Nether portal; cleared as
         * soon as it is out.
         */
        final Map<String, Integer> inNetherSince = new HashMap<>();
        /**
         * Incremented once per bot on its first tick in the destination. The value before the
         * increment picks that bot's fan-out slot when stepping out.
         */
        int arrivals;                                         // how many have come through, fans out the landing
        /**
         * refreshQueue rebuilds the queue only when this differs from the current tick; -1 forces
         * the first rebuild.
         */
        int queueTick = -1;
        /**
         * Lowercased names of members still on the trip in the starting dimension, nearest to
         * queueAt first.
         */
        final List<String> queue = new ArrayList<>();

        Trip(String label, List<String> members, class_5321<class_1937> from, Dest dest, Kind kind, int now) {
            this.label = label;
            this.members = members;
            this.from = from;
            this.to = dest.key;
            this.dest = dest;
            this.kind = kind;
            this.started = now;
        }

        /**
         * The block that marks this trip's portal cells: the Nether portal for NETHER trips, the
         * End portal otherwise.
         */
        class_2248 portalBlock() {
            return kind == Kind.NETHER ? class_2246.field_10316 : class_2246.field_10027;
        }
    }

    /**
     * Active trips, in start order. serverTick iterates and prunes this list.
     */
    private static final List<Trip> TRIPS = new ArrayList<>();
    /**
     * Lowercased bot name to its current trip. A bot maps to at most one trip; removing the entry
     * is how a bot leaves.
     */
    private static final Map<String, Trip> BY_BOT = new HashMap<>();

    private static String key(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    /**
     * Plan the trip. Returns an error or status string, or {@code null} once underway.
     */
    public static String start(MinecraftServer server, String label, List<String> names, Dest dest) {
        // Only bots that are online and alive are considered; unknown names are dropped silently.
        List<class_3222> live = new ArrayList<>();
        for (String n : names) {
            class_3222 p = server.method_3760().method_14566(n);
            if (p != null && p.method_5805()) live.add(p);
        }
        if (live.isEmpty()) return "No live bots to send.";

        // Bots already there drop any trip they were on.
        for (class_3222 p : live) {
            // This runs before counting, so these bots keep no stale trip while the others plan.
            if (p.method_51469().method_27983() == dest.key) cancel(server, p.method_5820());
        }
        // Travellers: bots not already there. The group routes by its majority.
        Map<class_5321<class_1937>, Integer> count = new HashMap<>();
        for (class_3222 p : live) {
            if (p.method_51469().method_27983() != dest.key) count.merge(p.method_51469().method_27983(), 1, Integer::sum);
        }
        if (count.isEmpty()) return label + " is already in " + dest.label + ".";
        // Majority pick. For 3 bots in the Overworld and 2 in the Nether heading to the End, the
        // trip starts from the Overworld and the 2 Nether bots are not members. On a tie,
        // whichever key the HashMap yields first wins.
        class_5321<class_1937> from = null;
        int best = -1;
        for (Map.Entry<class_5321<class_1937>, Integer> e : count.entrySet()) {
            if (e.getValue() > best) {
                best = e.getValue();
                from = e.getKey();
            }
        }
        // Overworld to Nether and Nether to Overworld use a Nether portal; Overworld to End and
        // End to Overworld use an End portal. Nether to End or the reverse is refused with a hint
        // to go through the Overworld.
        final Kind kind;
        if (dest == Dest.NETHER && from == class_1937.field_25179) kind = Kind.NETHER;
        else if (dest == Dest.END && from == class_1937.field_25179) kind = Kind.END;
        else if (dest == Dest.OVERWORLD && from == class_1937.field_25180) kind = Kind.NETHER;
        else if (dest == Dest.OVERWORLD && from == class_1937.field_25181) kind = Kind.END;
        else if (from == class_1937.field_25180 || from == class_1937.field_25181) {
            return "There is no portal from " + labelOf(from) + " to " + dest.label + ": go to the Overworld first.";
        } else return "Only the Overworld, the Nether and the End are supported.";

        class_3218 level = server.method_3847(from);
        if (level == null) return "That dimension is not loaded.";
        // Only bots standing in the chosen starting dimension become members; the rest stay where
        // they are with no trip.
        List<class_3222> travellers = new ArrayList<>();
        List<String> memberNames = new ArrayList<>();
        for (class_3222 p : live) {
            if (p.method_51469().method_27983() == from) {
                travellers.add(p);
                memberNames.add(p.method_5820());
            }
        }
        // cancel runs before register, so each member's BY_BOT entry is free when register points
        // it at the new trip.
        for (String n : memberNames) cancel(server, n); // a group joins one trip at a time

        // The start tick is kept for the TRIP_LIMIT check in serverTick.
        Trip t = new Trip(label, memberNames, from, dest, kind, server.method_3780());
        // The average position of the travellers; it seeds the portal search, the builder choice
        // and the queue side.
        class_243 centre = centre(travellers);

        // Nearest cell of the trip's portal block within the SEARCH_CHUNKS square around the
        // centre.
        class_2338 found = findBlock(level, centre, t.portalBlock());
        if (found != null) {
            usePortal(level, t, found, centre);
            register(t);
            broadcast(server, "[TellaRix] " + label + " heading through the "
                    + (kind == Kind.NETHER ? "Nether" : "End") + " portal at \u00a7b"
                    + found.method_10263() + " " + found.method_10264() + " " + found.method_10260() + "\u00a7r to " + dest.label + ".");
            return null;
        }
        // There is no build plan from the End: without a nearby exit portal, an End-to-Overworld
        // trip fails with this message.
        String why = kind == Kind.NETHER
                ? planNether(level, t, travellers, centre)
                : (from == class_1937.field_25179 ? planEnd(level, t, travellers, centre)
                : "No exit portal within 128 blocks: the End's way home opens when the dragon dies.");
        if (why != null) return why;
        // The trip is registered only after planning succeeds, so a failed plan leaves no bot
        // holding an order.
        register(t);
        broadcast(server, "[TellaRix] " + label + ": no portal near, \u00a7e" + t.builder
                + "\u00a7r is building one to " + dest.label + ".");
        return null;
    }

    /** Stop a named bot's trip. Returns whether it was on one. */
    public static boolean cancel(MinecraftServer server, String botName) {
        // The bot leaves the trip. The trip itself is removed from TRIPS only when none of its
        // members still map to it.
        Trip t = BY_BOT.remove(key(botName));
        if (t == null) return false;
        BotCommands.stopMoving(server, botName);
        boolean any = false;
        for (String m : t.members) if (BY_BOT.get(key(m)) == t) {
            any = true;
            break;
        }
        if (!any) TRIPS.remove(t);
        return true;
    }

    public static boolean hasOrder(String botName) {
        return !BY_BOT.isEmpty() && BY_BOT.containsKey(key(botName));
    }

    /**
     * Any earlier mapping of a member is overwritten here.
     */
    private static void register(Trip t) {
        TRIPS.add(t);
        for (String m : t.members) BY_BOT.put(key(m), t);
    }

    // --- Route finding ---

    private static void usePortal(class_3218 level, Trip t, class_2338 found, class_243 centre) {
        // Also called after a build opens a portal, and when an admitted cell stops being a portal
        // cell. Each call resets portal, entries, queueAt and queueDir.
        t.phase = Phase.FUNNEL;
        t.portal.clear();
        t.portal.addAll(flood(level, found, t.portalBlock(), 64));

        t.entries.clear();
        // Entries are the lowest row of portal cells, nearest to the group first.
        int minY = Integer.MAX_VALUE;
        for (class_2338 p : t.portal) minY = Math.min(minY, p.method_10264());
        class_243 mid = class_243.field_1353;
        int n = 0;
        for (class_2338 p : t.portal) {
            if (p.method_10264() != minY) continue;
            t.entries.add(p.method_10062());
            mid = mid.method_1019(class_243.method_24955(p));
            n++;
        }
        // The midpoint of the lowest row; Math.max keeps the division defined if no cell matched.
        mid = mid.method_1021(1.0 / Math.max(1, n));
        // Sorted by squared distance to the given centre, so entry 0 is the cell nearest the group
        // and is the first one handed out.
        t.entries.sort(Comparator.comparingDouble(p -> centre.method_1025(class_243.method_24955(p))));

        if (t.kind == Kind.NETHER) {
            class_2680 st = level.method_8320(found);
            // Without the axis property the state is treated as the first axis value, which
            // selects the (0,0,1) normal.
            class_2350.class_2351 axis = st.method_28498(class_2741.field_12529)
                    ? st.method_11654(class_2741.field_12529) : class_2350.class_2351.field_11048;
            // The queue lies along the portal's normal, on one side of it.
            class_243 normal = axis == class_2350.class_2351.field_11048 ? new class_243(0, 0, 1) : new class_243(1, 0, 0);
            // The sign of the dot product of (centre - mid) with the normal says which face the
            // group is on. For example, a centre 5 blocks from mid along -z with normal (0,0,1)
            // gives -1.
            double side = Math.signum((centre.field_1352 - mid.field_1352) * normal.field_1352
                    + (centre.field_1350 - mid.field_1350) * normal.field_1350);
            // A group centred exactly on the portal plane queues on the positive side.
            if (side == 0) side = 1;
            // Queue on walkable ground: take the other side if only that one has it.
            class_2338 e0 = t.entries.get(0);
            // Both candidates are two blocks out from entry 0. The side is swapped only when the
            // group's side lacks standing room and the other side has it.
            class_2338 here = class_2338.method_49638(class_243.method_24955(e0).method_1019(normal.method_1021(side * 2)));
            class_2338 there = class_2338.method_49638(class_243.method_24955(e0).method_1019(normal.method_1021(-side * 2)));
            if (!standable(level, here) && standable(level, there)) side = -side;
            t.queueDir = normal.method_1021(side);
        } else {
            // End portals lie flat, so the queue direction points horizontally from the row's
            // middle toward the group. If the group stands straight above it, the queue defaults
            // to (1,0,0).
            class_243 d = new class_243(centre.field_1352 - mid.field_1352, 0, centre.field_1350 - mid.field_1350);
            t.queueDir = d.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : d.method_1029();
        }
        t.queueAt = mid.method_1019(t.queueDir.method_1021(t.kind == Kind.NETHER ? 2.0 : 3.5));
    }

    /** Build a standard 4x5 Nether portal when none is near. */
    private static String planNether(class_3218 level, Trip t, List<class_3222> group, class_243 centre) {
        // Items are counted across every traveller's inventory, including the offhand.
        int obsidian = pooled(group, class_1802.field_8281);
        int flint = pooled(group, class_1802.field_8884);
        int charge = pooled(group, class_1802.field_8814);
        // Ten obsidian builds a frame without corners. Fourteen adds the four corners, as the row
        // arrays below show.
        if (obsidian < 10 || (flint + charge) == 0) {
            return "No portal within 128 blocks, and to build one the group needs 10 obsidian"
                    + " and a flint and steel or fire charge (it has " + obsidian + " obsidian, "
                    + (flint + charge == 0 ? "nothing to light it" : "a lighter") + ").";
        }
        // The member holding the most obsidian builds, so gather has the least to move; the site
        // is searched around that member.
        class_3222 builder = mostOf(group, class_1802.field_8281, centre);
        boolean corners = obsidian >= 14;
        Site site = netherSite(level, builder.method_24515());
        if (site == null) {
            return "No clear flat 4x5 spot near " + builder.method_5820() + " for a portal.";
        }
        // Flint and steel is used when the group has one; otherwise a fire charge is gathered
        // instead.
        class_1792 lighter = flint > 0 ? class_1802.field_8884 : class_1802.field_8814;
        gather(group, builder, class_1802.field_8281, corners ? 14 : 10);
        gather(group, builder, lighter, 1);

        t.phase = Phase.BUILD;
        t.builder = builder.method_5820();
        t.stand = site.stand;
        t.frameBase = site.base;
        t.frameAxis = site.axis;

        // The bottom and top rows cover widths 0 to 3 with corners, or only 1 to 2 without.
        // Columns stand at widths 0 and 3 for heights 1 to 3. Totals: 4+3+3+4 = 14 or 2+3+3+2 =
        // 10, matching the amount gathered.
        int[] row = corners ? new int[]{0, 1, 2, 3} : new int[]{1, 2};
        for (int dw : row) t.steps.add(new Step(StepKind.PLACE, along(site.base, site.axis, dw, 0), class_1802.field_8281));
        for (int dy = 1; dy <= 3; dy++) t.steps.add(new Step(StepKind.PLACE, along(site.base, site.axis, 0, dy), class_1802.field_8281));
        for (int dy = 1; dy <= 3; dy++) t.steps.add(new Step(StepKind.PLACE, along(site.base, site.axis, 3, dy), class_1802.field_8281));
        for (int dw : row) t.steps.add(new Step(StepKind.PLACE, along(site.base, site.axis, dw, 4), class_1802.field_8281));
        // The last step clicks the bottom frame block at width 1, which lies under the interior,
        // with the lighter.
        t.steps.add(new Step(StepKind.USE, along(site.base, site.axis, 1, 0), lighter));

        // The others park back from the site, on the firelighter's far side.
        class_243 out = class_243.method_24955(site.stand).method_1020(class_243.method_24955(along(site.base, site.axis, 1, 0)));
        out = new class_243(out.field_1352, 0, out.field_1350).method_1029();
        t.waitAt = class_243.method_24955(site.stand).method_1019(out.method_1021(2.5));
        return null;
    }

    /** End: finish a found frame, or build one. */
    private static String planEnd(class_3218 level, Trip t, List<class_3222> group, class_243 centre) {
        int eyes = pooled(group, class_1802.field_8449);
        // The search starts from the group centre and finds the nearest frame block.
        class_2338 frame = findBlock(level, centre, class_2246.field_10398);
        if (frame != null) {
            // The stronghold's ring: every frame block around the one found.
            Set<class_2338> ring = new HashSet<>();
            // A 9 by 3 by 9 box around the found frame, which is enough to take in a 5 by 5 ring
            // on its own level.
            for (class_2338 p : class_2338.method_10097(frame.method_10069(-4, -1, -4), frame.method_10069(4, 1, 4))) {
                if (level.method_8320(p).method_27852(class_2246.field_10398)) ring.add(p.method_10062());
            }
            // Fewer than 12 frames in the box is not treated as a ring; the code then falls
            // through to building a new one.
            if (ring.size() >= 12) {
                List<class_2338> empty = new ArrayList<>();
                class_243 mid = class_243.field_1353;
                for (class_2338 p : ring) {
                    mid = mid.method_1019(class_243.method_24955(p));
                    // Frames whose boolean property is false go into empty and get an eye step
                    // each.
                    if (!level.method_8320(p).method_11654(class_2333.field_10958)) empty.add(p);
                }
                mid = mid.method_1021(1.0 / ring.size());
                // Each empty frame costs one eye, so a ring with 3 filled frames out of 12 needs 9
                // eyes.
                if (eyes < empty.size()) {
                    return "The End portal frame near " + frame.method_10263() + " " + frame.method_10260()
                            + " needs " + empty.size() + " eyes of ender; the group carries " + eyes + ".";
                }
                class_3222 builder = mostOf(group, class_1802.field_8449, centre);
                gather(group, builder, class_1802.field_8449, empty.size());
                t.phase = Phase.BUILD;
                t.builder = builder.method_5820();
                class_243 m = mid;
                // Eyes are placed in order of angle around the ring's middle, so the builder walks
                // round the ring rather than back and forth.
                empty.sort(Comparator.comparingDouble(p -> angle(p, m)));
                for (class_2338 p : empty) t.steps.add(new Step(StepKind.USE, p, class_1802.field_8449));
                t.stand = null; // walk up to each frame instead of one spot
                // The others wait 5 blocks from the ring's middle, on the group's side.
                class_243 d = new class_243(centre.field_1352 - m.field_1352, 0, centre.field_1350 - m.field_1350);
                d = d.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : d.method_1029();
                t.waitAt = m.method_1019(d.method_1021(5.0));
                return null;
            }
        }
        // A full build needs exactly 12 frames and 12 eyes from the pooled inventories.
        int frames = pooled(group, class_1802.field_8827);
        if (frames < 12 || eyes < 12) {
            return "No End portal within 128 blocks, and to build one the group needs 12 end portal"
                    + " frames and 12 eyes of ender (it has " + frames + " frames, " + eyes + " eyes).";
        }
        class_3222 builder = mostOf(group, class_1802.field_8827, centre);
        // The site is searched around the builder's position, not the group centre.
        class_2338 base = endSite(level, builder.method_24515());
        if (base == null) {
            return "No clear flat 5x5 spot near " + builder.method_5820() + " for an End portal.";
        }
        gather(group, builder, class_1802.field_8827, 12);
        gather(group, builder, class_1802.field_8449, 12);
        t.phase = Phase.BUILD;
        t.builder = builder.method_5820();
        // The builder stands at the centre of the ring.
        t.stand = base.method_10069(2, 0, 2);
        // The ring goes round the 5x5 square, corners left out. Frames first, eyes second.
        List<class_2338> ring = new ArrayList<>();
        // Twelve cells, three per side of the 5 by 5 square, walked round in order. With base at
        // (0,0) they are x 1-3 at z 0, z 1-3 at x 4, x 3-1 at z 4, then z 3-1 at x 0.
        for (int i = 1; i <= 3; i++) ring.add(base.method_10069(i, 0, 0));
        for (int i = 1; i <= 3; i++) ring.add(base.method_10069(4, 0, i));
        for (int i = 3; i >= 1; i--) ring.add(base.method_10069(i, 0, 4));
        for (int i = 3; i >= 1; i--) ring.add(base.method_10069(0, 0, i));
        for (class_2338 p : ring) t.steps.add(new Step(StepKind.PLACE, p, class_1802.field_8827));
        for (class_2338 p : ring) t.steps.add(new Step(StepKind.USE, p, class_1802.field_8449));
        // Waiters go 5 blocks from the ring centre toward the group, with the same (1,0,0)
        // fallback as usePortal.
        class_243 mid = class_243.method_24955(t.stand);
        class_243 d = new class_243(centre.field_1352 - mid.field_1352, 0, centre.field_1350 - mid.field_1350);
        d = d.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : d.method_1029();
        t.waitAt = mid.method_1019(d.method_1021(5.0));
        return null;
    }

    /**
     * The angle in radians, from -pi to pi, of the block centre as seen from mid in the x-z plane;
     * only used as a sort key.
     */
    private static double angle(class_2338 p, class_243 mid) {
        return Math.atan2(p.method_10260() + 0.5 - mid.field_1350, p.method_10263() + 0.5 - mid.field_1352);
    }

    // --- Site finding ---

    private record Site(class_2338 base, class_2350.class_2351 axis, class_2338 stand) {}

    /** The closest spot for a 4x5 frame with somewhere for the builder to stand, or null. */
    private static Site netherSite(class_3218 level, class_2338 near) {
        Site best = null;
        double bestScore = Double.MAX_VALUE;
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -7; dx <= 7; dx++) {
                for (int dz = -7; dz <= 7; dz++) {
                    class_2338 base = near.method_10069(dx, dy, dz);
                    for (class_2350.class_2351 axis : new class_2350.class_2351[]{class_2350.class_2351.field_11048, class_2350.class_2351.field_11051}) {
                        for (int side : new int[]{1, -1}) {
                            class_2338 stand = netherSiteStand(level, base, axis, side);
                            if (stand == null) continue;
                            double score = Math.sqrt(stand.method_10262(near)) + Math.abs(dy) * 1.5;
                            if (score < bestScore) {
                                bestScore = score;
                                best = new Site(base, axis, stand);
                            }
                        }
                    }
                }
            }
        }
        return best;
    }

    /** Where the builder stands to build this frame, or null if it does not fit. */
    private static class_2338 netherSiteStand(class_3218 level, class_2338 base, class_2350.class_2351 axis, int side) {
        for (int dw = 0; dw <= 3; dw++) {
            if (!sturdy(level, along(base, axis, dw, -1))) return null;
            for (int dy = 0; dy <= 4; dy++) {
                if (!replaceable(level, along(base, axis, dw, dy))) return null; // the portal volume
            }
        }
        // The unit offset to the chosen side, at right angles to the frame's width.
        class_2338 n = axis == class_2350.class_2351.field_11048 ? new class_2338(0, 0, side) : new class_2338(side, 0, 0);
        for (int dw = 1; dw <= 2; dw++) { // broad ground: the builder must stand beside what it places
            if (!standable(level, along(base, axis, dw, 0).method_10081(n))) return null;
        }
        class_2338 stand = along(base, axis, 1, 0).method_10081(n.method_35830(2));
        if (standable(level, stand)) return stand;
        stand = along(base, axis, 2, 0).method_10081(n.method_35830(2));
        return standable(level, stand) ? stand : null;
    }

    /** The closest clear, flat 5x5 footprint for an End portal ring, or null. */
    private static class_2338 endSite(class_3218 level, class_2338 near) {
        class_2338 best = null;
        double bestScore = Double.MAX_VALUE;
        for (int dy = -2; dy <= 2; dy++) {
            // The stand block sits at base+(2,0,2), so the search is shifted to centre on it.
            for (int dx = -8; dx <= 4; dx++) {
                for (int dz = -8; dz <= 4; dz++) {
                    class_2338 base = near.method_10069(dx, dy, dz);
                    if (!endSiteOk(level, base)) continue;
                    double score = Math.sqrt(base.method_10069(2, 0, 2).method_10262(near)) + Math.abs(dy) * 1.5;
                    if (score < bestScore) {
                        bestScore = score;
                        best = base;
                    }
                }
            }
        }
        return best;
    }

    /**
     * The full 5 by 5 footprint needs sturdy ground under each cell and three replaceable cells
     * above it, which leaves the builder room in the middle.
     */
    private static boolean endSiteOk(class_3218 level, class_2338 base) {
        for (int x = 0; x <= 4; x++) {
            for (int z = 0; z <= 4; z++) {
                class_2338 p = base.method_10069(x, 0, z);
                if (!sturdy(level, p.method_10074())) return false;
                for (int y = 0; y <= 2; y++) {
                    if (!replaceable(level, p.method_10086(y))) return false;
                }
            }
        }
        return true;
    }

    // --- Per-tick driver ---

    /**
     * Drive one bot's trip. Returns whether the trip owns this bot's controls this tick.
     */
    public static boolean tick(class_3222 bot, MinecraftServer server, Consumer<class_243> chase) {
        // Cheap early exit for the common case of no active trips.
        if (BY_BOT.isEmpty()) return false;
        String name = bot.method_5820();
        String k = key(name);
        Trip t = BY_BOT.get(k);
        if (t == null) return false;
        int now = server.method_3780();

        // Any bot in the destination is handled by stepOut, whatever phase the trip is in.
        if (bot.method_51469().method_27983() == t.to) return stepOut(bot, server, t, k, now, chase);
        if (bot.method_51469().method_27983() != t.from) return false; // in neither dimension of the trip

        // A bot that crossed and came back loses its step-out state, so it will funnel again.
        if (t.crossed.remove(k)) { // back in the starting dimension after crossing
            t.outGoal.remove(k);
            t.outSince.remove(k);
        }
        class_3218 level = bot.method_51469();
        if (t.portalBlock() != class_2246.field_10316) {
            // Not going through a Nether portal: a bot standing in one for a while
            // steps out of it, to whichever side it is on.
            class_2338 np = portalAt(level, bot, class_2246.field_10316);
            if (np == null) {
                t.inNetherSince.remove(k);
            } else if (now - t.inNetherSince.computeIfAbsent(k, x -> now) > 30) {
                class_2350.class_2351 axis = level.method_8320(np).method_11654(class_2741.field_12529);
                class_243 n = axis == class_2350.class_2351.field_11048 ? new class_243(0, 0, 1) : new class_243(1, 0, 0);
                class_243 c = class_243.method_24955(np);
                double side = Math.signum((bot.method_23317() - c.field_1352) * n.field_1352 + (bot.method_23321() - c.field_1350) * n.field_1350);
                steer(bot, server, c.method_1019(n.method_1021((side == 0 ? 1 : side) * 2.0)));
                return true;
            }
        }

        // The steps are run by the builder only; other members just hold their spots.
        if (t.phase == Phase.BUILD) {
            // Any member reaching this point once all steps are done runs finishBuild, so the
            // switch to FUNNEL happens on the first member tick after the last step.
            if (t.step >= t.steps.size()) return finishBuild(bot, server, level, t);
            if (k.equals(key(t.builder))) return build(bot, server, level, t, now, chase);
            // Not the builder: hold our spot around it and let it work.
            class_3222 b = server.method_3760().method_14566(t.builder);
            // A builder who is offline, dead or in another dimension ends the whole trip.
            if (b == null || !b.method_5805() || b.method_51469().method_27983() != t.from) {
                fail(server, t, "the builder \u00a7e" + t.builder + "\u00a7r is gone.");
                return false;
            }
            // The member's list index picks its spot: idx % 5 chooses one of five lateral places
            // 1.4 apart, and idx / 5 chooses the row, 1.4 further back each. For example idx 7 is
            // centred laterally and one row back, and idx 3 is 1.4 to the side in the front row.
            int idx = t.members.indexOf(name); // fan out so bots do not collide
            class_243 spot = t.waitAt.method_1019(lateral(t.waitAt, t.stand != null ? class_243.method_24955(t.stand) : t.waitAt)
                    .method_1021((idx % 5 - 2) * 1.4)).method_1019(away(t).method_1021(idx / 5 * 1.4));
            spot = offNetherPortal(level, t, spot, away(t));
            // Waiters face the stand while holding. For a found End ring there is no stand, and
            // nothing is faced.
            return walkOrHold(bot, server, spot, t.stand != null ? class_243.method_24953(t.stand) : null, chase, STAND_REACH);
        }

        return funnel(bot, server, level, t, k, now, chase);
    }

    /** Unit vector from the site out toward where the group stands. */
    private static class_243 away(Trip t) {
        // Without a stand or wait point the direction defaults to (1,0,0).
        if (t.stand == null || t.waitAt == null) return new class_243(1, 0, 0);
        class_243 d = t.waitAt.method_1020(class_243.method_24955(t.stand));
        d = new class_243(d.field_1352, 0, d.field_1350);
        return d.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : d.method_1029();
    }

    /** Horizontal unit vector at right angles to a - b, for fanning out along a line. */
    private static class_243 lateral(class_243 a, class_243 b) {
        class_243 d = new class_243(a.field_1352 - b.field_1352, 0, a.field_1350 - b.field_1350);
        if (d.method_1027() < 1.0E-4) return new class_243(0, 0, 1);
        d = d.method_1029();
        return new class_243(-d.field_1350, 0, d.field_1352);
    }

    private static boolean build(class_3222 bot, MinecraftServer server, class_3218 level, Trip t, int now, Consumer<class_243> chase) {
        String name = bot.method_5820();
        if (t.step >= t.steps.size()) return finishBuild(bot, server, level, t);
        Step s = t.steps.get(t.step);

        // With a stand, the builder must reach within STAND_REACH of it. For a found End ring it
        // walks to each frame and must come within 3.5 horizontally.
        class_243 goal = t.stand != null ? class_243.method_24955(t.stand) : class_243.method_24955(s.pos);
        double reach = t.stand != null ? STAND_REACH : 3.5;
        double d = horiz(bot.method_73189(), goal);
        // The bot must also be within 1.6 blocks vertically; otherwise it keeps walking even when
        // horizontally close.
        boolean there = d <= reach && Math.abs(bot.method_23318() - goal.field_1351) < 1.6;
        if (!there) {
            if (t.standSince < 0) t.standSince = now;
            boolean waitedLong = now - t.standSince > STAND_WALK_LIMIT && d < 8;
            if (!waitedLong) {
                // Within 2.5 blocks the bot steers straight at the goal; further out it hands the
                // goal to the caller's chase callback.
                if (d < 2.5) steer(bot, server, goal);
                else chase.accept(goal);
                return true;
            }
            // Close enough with a stuck navigator: build from where we are.
        }
        // In place: hands off the walk keys, and only now put a block down.
        BotCommands.stopMoving(server, name);
        bot.method_5728(false);
        // Between steps the bot keeps looking at the next target, so its aim is ready when the
        // throttle opens.
        if (now < t.nextStepTick) {
            WebPlacer.lookAt(bot, s.pos);
            return true;
        }
        t.nextStepTick = now + PLACE_EVERY;
        // Losing the item mid-build fails the whole trip rather than skipping the step.
        if (!select(bot, s.item)) {
            fail(server, t, "\u00a7e" + name + "\u00a7r ran out of " + itemName(s.item) + " mid-build.");
            return false;
        }
        WebPlacer.lookAt(bot, s.pos);
        class_1799 held = bot.method_6047();
        // A PLACE step whose cell already holds the wanted block is counted done without using an
        // item. The cast relies on PLACE steps only being planned with block items.
        if (s.kind == StepKind.PLACE) {
            class_2680 current = level.method_8320(s.pos);
            class_2248 want = ((class_1747) s.item).method_7711();
            if (!current.method_27852(want)) {
                if (!replaceable(level, s.pos)) level.method_8651(s.pos, true, bot); // clear whatever is in the way
                // The use is simulated with a hit on the centre of the target cell.
                bot.field_13974.method_14262(bot, level, held, class_1268.field_5808,
                        new class_3965(class_243.method_24953(s.pos), class_2350.field_11036, s.pos, false));
                McCompat.swing(bot, class_1268.field_5808);
                // If the interaction did not produce the block, it is set directly and the held
                // stack is reduced by one, so the item count still matches the plan. A frame block
                // set this way gets its direction property from the bot, reversed.
                if (!level.method_8320(s.pos).method_27852(want)) {
                    // The placement was refused: set the block directly and spend the item.
                    class_2680 st = want.method_9564();
                    if (want == class_2246.field_10398) {
                        st = st.method_11657(class_2333.field_10954, bot.method_5735().method_10153());
                    }
                    level.method_8501(s.pos, st);
                    held.method_7934(1);
                    VexLog.detail(LOGGER, "[TellaRix] '{}' portal build: placement refused at {}, set directly.", name, s.pos);
                }
            }
        } else {
            // An eye step is skipped once its frame has an eye. The lighter step always clicks.
            boolean eyeStep = s.item == class_1802.field_8449;
            if (!eyeStep || !level.method_8320(s.pos).method_11654(class_2333.field_10958)) {
                // The hit point is raised half a block from the cell centre.
                bot.field_13974.method_14262(bot, level, held, class_1268.field_5808,
                        new class_3965(class_243.method_24953(s.pos).method_1031(0, 0.5, 0), class_2350.field_11036, s.pos, false));
                McCompat.swing(bot, class_1268.field_5808);
            }
        }
        // The step advances even on the fallback paths. The stand clock resets, so the next step
        // gets a fresh STAND_WALK_LIMIT.
        t.step++;
        t.standSince = -1;
        return true;
    }

    private static boolean finishBuild(class_3222 bot, MinecraftServer server, class_3218 level, Trip t) {
        class_2338 probe;
        if (t.kind == Kind.NETHER) {
            // The interior should be lit now; light it directly if it is not.
            probe = along(t.frameBase, t.frameAxis, 1, 1);
            if (!level.method_8320(probe).method_27852(class_2246.field_10316)) {
                // If the interior is not lit after the lighter step, NullPortals fills it
                // directly.
                NullPortals.lightInterior(level, t.frameBase, t.frameAxis);
                VexLog.detail(LOGGER, "[TellaRix] portal build: lighting refused, lit directly.");
            }
        } else {
            // A built ring that did not open gets its 3x3 centre filled directly;
            // a found ring has to open by itself.
            if (t.stand != null) {
                probe = t.stand;
                if (!level.method_8320(probe).method_27852(class_2246.field_10027)) {
                    class_2338 c = t.stand;
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            // Fills the 3 by 3 centre around the stand with End portal blocks,
                            // using flag 2.
                            level.method_8652(c.method_10069(dx, 0, dz), class_2246.field_10027.method_9564(), 2);
                        }
                    }
                }
            } else {
                // A found ring has no fixed centre, so the portal is searched from the bot's
                // position.
                probe = findBlock(level, bot.method_73189(), class_2246.field_10027);
                if (probe == null) {
                    fail(server, t, "the frame ring did not open: its frames may not face inwards.");
                    return false;
                }
            }
        }
        // The portal is found again from the probe, so usePortal floods from a real portal cell.
        class_2338 portalAt = findBlock(level, class_243.method_24953(probe), t.portalBlock());
        if (portalAt == null) {
            fail(server, t, "the portal did not open.");
            return false;
        }
        // The group centre for sorting entries counts every member in the starting dimension,
        // including those who have left the trip. With no one there, the current bot's position is
        // used.
        List<class_3222> group = new ArrayList<>();
        for (String m : t.members) {
            class_3222 p = server.method_3760().method_14566(m);
            if (p != null && p.method_51469().method_27983() == t.from) group.add(p);
        }
        usePortal(level, t, portalAt, group.isEmpty() ? bot.method_73189() : centre(group));
        broadcast(server, "[TellaRix] " + t.label + ": portal open, going through.");
        return true;
    }

    private static boolean funnel(class_3222 bot, MinecraftServer server, class_3218 level, Trip t,
                                  String k, int now, Consumer<class_243> chase) {
        String name = bot.method_5820();
        // The queue is rebuilt at most once per tick, however many members call funnel that tick.
        refreshQueue(server, t, now);

        Integer cell = t.cellOf.get(k);
        if (cell == null) {
            // Admit by queue position while entry cells are free.
            int capacity = t.entries.size();
            Set<Integer> used = new HashSet<>(t.cellOf.values());
            int ahead = 0;
            for (String q : t.queue) {
                if (q.equals(k)) break;
                if (!t.cellOf.containsKey(q)) ahead++;
            }
            if (used.size() < capacity && ahead < capacity - used.size()) {
                // The lowest free index is taken, and entry 0 is the cell nearest the group when
                // entries were sorted.
                for (int i = 0; i < capacity; i++) {
                    if (!used.contains(i)) {
                        cell = i;
                        break;
                    }
                }
                if (cell != null) {
                    t.cellOf.put(k, cell);
                    t.admittedAt.put(k, now);
                }
            }
        }

        class_2248 portal = t.portalBlock();
        if (cell != null) {
            class_2338 c = t.entries.get(cell);
            // If the assigned cell is no longer a portal cell, the portal is searched again near
            // it. If that fails, the trip fails.
            if (!level.method_8320(c).method_27852(portal)) {
                // The entry cell is gone: look for the portal again.
                class_2338 again = findBlock(level, class_243.method_24953(c), portal);
                if (again == null) {
                    fail(server, t, "the portal is gone.");
                    return false;
                }
                usePortal(level, t, again, bot.method_73189());
                // admittedAt is not cleared here, but admission overwrites it when each bot gets a
                // new cell.
                t.cellOf.clear(); // re-admit everyone on the new portal
                return true;
            }
            // Admitted too long without crossing: back into the queue.
            class_243 goal = class_243.method_24955(c);
            double off = horiz(bot.method_73189(), goal);
            // A bot admitted more than ADMIT_LIMIT ticks ago gives its cell back and rejoins the
            // queue at its distance order.
            if (now - t.admittedAt.getOrDefault(k, now) > ADMIT_LIMIT) {
                VexLog.detail(LOGGER, "[TellaRix] '{}' portal funnel: no crossing in {} ticks (at {}, cell {}, {} off, touching {}), queueing again.",
                        name, ADMIT_LIMIT, bot.method_24515().method_23854(), c.method_23854(),
                        String.format("%.2f", off), insidePortal(level, bot, portal));
                t.cellOf.remove(k);
                t.admittedAt.remove(k);
                return true;
            }
            // In the portal but blocked: push on past the cell and restart the admit clock.
            if (bot.method_30230() && insidePortal(level, bot, portal)) {
                steer(bot, server, goal.method_1019(t.queueDir.method_1021(1.0)));
                t.admittedAt.put(k, now);
                return true;
            }
            // On the cell and inside the portal: stand still and let it carry us.
            if (off < 0.35 && insidePortal(level, bot, portal)) {
                BotCommands.stopMoving(server, name);
                bot.method_5728(false);
                return true;
            }
            // Close by: line up on the portal's front face first when needed.
            if (off < 3.0) {
                class_243 target = frontOf(level, t, c, bot, goal);
                steer(bot, server, target);
            }
            else chase.accept(goal);
            return true;
        }

        // Queueing for an entry.
        int pos = 0;
        for (String q : t.queue) {
            if (q.equals(k)) break;
            if (!t.cellOf.containsKey(q)) pos++;
        }
        class_243 side = new class_243(-t.queueDir.field_1350, 0, t.queueDir.field_1352);
        // Queue spots form rows of three, 1.3 apart, starting 1 block beyond queueAt. For example
        // pos 4 is in row 1, so 2.3 out, and in the middle column because 4 % 3 - 1 = 0.
        class_243 spot = t.queueAt.method_1019(t.queueDir.method_1021(1.0 + (pos / 3) * 1.3))
                .method_1019(side.method_1021((pos % 3 - 1) * 1.3));
        spot = offNetherPortal(level, t, spot, t.queueDir);
        // Near the mouth with no floor at our queue spot: wait where we are.
        if (bot.method_24828() && horiz(bot.method_73189(), t.queueAt) < 6.0
                && floorAt(level, spot) == null) {
            BotCommands.stopMoving(server, name);
            bot.method_5728(false);
            return true;
        }
        // Waiting bots face the nearest entry cell.
        class_243 face = t.entries.isEmpty() ? null : class_243.method_24953(t.entries.get(0));
        return walkOrHold(bot, server, spot, face, chase, 0.9);
    }

    private static boolean stepOut(class_3222 bot, MinecraftServer server, Trip t, String k, int now, Consumer<class_243> chase) {
        // A bot already done returns false, so its controls go back to the caller.
        if (t.done.contains(k)) return false;
        // crossed.add is true only on the bot's first tick in the destination. That tick frees its
        // cell and picks a step-out goal.
        if (t.crossed.add(k)) {
            t.cellOf.remove(k);
            t.admittedAt.remove(k);
            t.outSince.put(k, now);
            int idx = t.arrivals++;
            // Step clear of the Nether portal we came out of.
            class_243 goal = null;
            if (t.kind == Kind.NETHER) {
                class_3218 level = bot.method_51469();
                class_2338 at = null;
                // Looks for a Nether portal cell in a 3 by 4 by 3 box around the bot's feet.
                for (class_2338 p : class_2338.method_10097(bot.method_24515().method_10069(-1, -1, -1),
                        bot.method_24515().method_10069(1, 2, 1))) {
                    if (level.method_8320(p).method_27852(class_2246.field_10316)) {
                        at = p.method_10062();
                        break;
                    }
                }
                if (at != null) {
                    class_2350.class_2351 axis = level.method_8320(at).method_11654(class_2741.field_12529);
                    class_243 n = axis == class_2350.class_2351.field_11048 ? new class_243(0, 0, 1) : new class_243(1, 0, 0);
                    class_243 from = class_243.method_24955(bot.method_24515());
                    // Prefer the side with ground three blocks out.
                    if (!standable(level, class_2338.method_49638(from.method_1019(n.method_1021(3.0))))
                            && standable(level, class_2338.method_49638(from.method_1019(n.method_1021(-3.0))))) {
                        n = n.method_1021(-1.0);
                    }
                    // Try spots further out first, fanned by arrival order, and take the
                    // first with a floor, past a first step that has one too.
                    findOut:
                    for (double dist : new double[]{3.0 + (idx / 5) * 1.3, 2.0, 1.0}) {
                        for (double lat : new double[]{(idx % 5 - 2) * 1.3, 0.0}) {
                            for (int sgn : new int[]{1, -1}) {
                                class_243 g = from.method_1019(n.method_1021(sgn * dist)).method_1019(new class_243(-n.field_1350, 0, n.field_1352).method_1021(lat));
                                // A side is only used when the first block out from the portal has
                                // a floor, so the bot is not sent over a drop.
                                if (floorAt(level, from.method_1019(n.method_1021(sgn))) == null) continue;
                                class_2338 f = floorAt(level, g);
                                if (f != null) {
                                    // The goal takes the floor cell's height, so it may be one
                                    // block lower than the bot's own level.
                                    goal = new class_243(g.field_1352, f.method_10264(), g.field_1350);
                                    break findOut;
                                }
                            }
                        }
                    }
                }
            }
            // End trips, and Nether arrivals with no floor found, store no goal and are marked
            // done on the check just below.
            if (goal != null) t.outGoal.put(k, goal);
        }
        class_243 goal = t.outGoal.get(k);
        // Reaching within 0.9 of the goal, or running out STEP_OUT_TICKS, also ends stepping out.
        if (goal == null || horiz(bot.method_73189(), goal) < 0.9
                || now - t.outSince.getOrDefault(k, now) > STEP_OUT_TICKS) {
            t.done.add(k);
            // Dropping the BY_BOT entry frees the bot from tick. The trip stays in TRIPS until
            // serverTick counts it as finished.
            BY_BOT.remove(k);
            BotCommands.stopMoving(server, bot.method_5820());
            return false;
        }
        if (horiz(bot.method_73189(), goal) < 2.5) steer(bot, server, goal);
        else chase.accept(goal);
        return true;
    }

    /** Per-server-tick housekeeping: settle finished trips and give up on ones past the time limit. */
    public static void serverTick(MinecraftServer server) {
        if (TRIPS.isEmpty()) return;
        int now = server.method_3780();
        for (Iterator<Trip> it = TRIPS.iterator(); it.hasNext();) {
            Trip t = it.next();
            // there counts members marked done, and left counts live members still mapped to this
            // trip. Members mapped elsewhere or already released count as neither.
            int there = 0;
            int left = 0;
            List<String> missing = new ArrayList<>();
            for (String m : t.members) {
                String k = key(m);
                class_3222 p = server.method_3760().method_14566(m);
                // Gone or dead members leave the trip.
                if (p == null || !p.method_5805()) {
                    // Offline or dead members lose their mapping but stay in members, so a later
                    // pass skips them the same way.
                    if (BY_BOT.get(k) == t) BY_BOT.remove(k);
                    continue;
                }
                if (t.done.contains(k)) there++;
                else if (BY_BOT.get(k) == t) {
                    left++;
                    missing.add(m);
                }
            }
            // With no one left the trip ends; the arrival message only goes out if at least one
            // bot made it.
            if (left == 0) {
                it.remove();
                if (there > 0) {
                    broadcast(server, "[TellaRix] " + t.label + " made it to " + t.dest.label
                            + " (" + there + (there == 1 ? " bot" : " bots") + ").");
                }
                continue;
            }
            // Only the members still missing are released and stopped; bots already done keep
            // their final state.
            if (now - t.started > TRIP_LIMIT) {
                it.remove();
                for (String m : missing) {
                    BY_BOT.remove(key(m));
                    BotCommands.stopMoving(server, m);
                }
                broadcast(server, "[TellaRix] " + t.label + ": gave up on " + t.dest.label
                        + " after five minutes; " + String.join(", ", missing) + " did not get through.");
            }
        }
    }

    /**
     * Removes the trip and releases only the members still mapped to it, stopping their movement,
     * then announces the reason.
     */
    private static void fail(MinecraftServer server, Trip t, String why) {
        TRIPS.remove(t);
        for (String m : t.members) {
            if (BY_BOT.get(key(m)) == t) {
                BY_BOT.remove(key(m));
                BotCommands.stopMoving(server, m);
            }
        }
        broadcast(server, "[TellaRix] " + t.label + ": trip to " + t.dest.label + " stopped, " + why);
    }

    /**
     * Members who left the trip or are not in the starting dimension are excluded. Admitted bots
     * stay in the list; funnel skips them when counting positions.
     */
    private static void refreshQueue(MinecraftServer server, Trip t, int now) {
        if (t.queueTick == now) return;
        t.queueTick = now;
        t.queue.clear();
        List<class_3222> waiting = new ArrayList<>();
        for (String m : t.members) {
            if (BY_BOT.get(key(m)) != t) continue;
            class_3222 p = server.method_3760().method_14566(m);
            if (p != null && p.method_51469().method_27983() == t.from) waiting.add(p);
        }
        class_243 mouth = t.queueAt;
        // Sorted by squared distance to queueAt, so the bot closest to the mouth is first in line.
        waiting.sort((a, b) -> Double.compare(a.method_73189().method_1025(mouth), b.method_73189().method_1025(mouth)));
        for (class_3222 p : waiting) t.queue.add(key(p.method_5820()));
    }

    // --- Movement ---

    private static boolean walkOrHold(class_3222 bot, MinecraftServer server, class_243 spot, class_243 face,
                                      Consumer<class_243> chase, double near) {
        // Walk until close both across and in height; then hold and face.
        if (horiz(bot.method_73189(), spot) > near || Math.abs(bot.method_23318() - spot.field_1351) > 2.5) {
            chase.accept(spot);
            return true;
        }
        BotCommands.stopMoving(server, bot.method_5820());
        bot.method_5728(false);
        if (face != null) {
            double dx = face.field_1352 - bot.method_23317();
            double dz = face.field_1350 - bot.method_23321();
            // The yaw in degrees is atan2(-dx, dz). A target along +z gives 0 and one along -x
            // gives 90.
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // The same yaw goes to all three setters.
            bot.method_36456(yaw);
            bot.method_5847(yaw);
            bot.method_5636(yaw);
        }
        return true;
    }

    /** Drive straight at a goal: face it, walk (slowly when close), hop when blocked. */
    private static void steer(class_3222 bot, MinecraftServer server, class_243 goal) {
        String name = bot.method_5820();
        double dx = goal.field_1352 - bot.method_23317();
        double dz = goal.field_1350 - bot.method_23321();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.method_36456(yaw);
        bot.method_5847(yaw);
        bot.method_5636(yaw);
        bot.method_5728(false);
        BotCommands.setSprinting(server, name, false);
        // The bot moves at speed 0.3 within 0.4 blocks of the goal, otherwise at 1.0, and never
        // sprints, so it does not overshoot narrow cells.
        BotCommands.setMovement(server, name, Math.sqrt(dx * dx + dz * dz) < 0.4 ? 0.3f : 1.0f, 0);
        // It jumps once when that flag is set while on the ground.
        if (bot.field_5976 && bot.method_24828()) BotCommands.jumpOnce(server, name);
    }

    /** Where to steer for an entry: the entry itself, or a point in front of it when we drifted along the doorway. */
    private static class_243 frontOf(class_3218 level, Trip t, class_2338 cell, class_3222 bot, class_243 goal) {
        class_2680 st = level.method_8320(cell);
        if (!st.method_27852(class_2246.field_10316)) return goal;
        class_243 n = st.method_11654(class_2741.field_12529) == class_2350.class_2351.field_11048
                ? new class_243(0, 0, 1) : new class_243(1, 0, 0);
        double dx = bot.method_23317() - goal.field_1352;
        double dz = bot.method_23321() - goal.field_1350;
        double across = dx * n.field_1352 + dz * n.field_1350; // signed distance to the portal plane
        double along = Math.abs(dx * n.field_1350 + dz * n.field_1352); // how far along the doorway we drifted
        if (along < 0.4 || Math.abs(across) >= 1.4) return goal;
        // Drifted sideways near the plane: step out in front of the entry first, on
        // the side we are on, or the queue's side when we are on the plane.
        double s = Math.abs(across) > 0.2 ? Math.signum(across)
                : Math.signum(t.queueDir.field_1352 * n.field_1352 + t.queueDir.field_1350 * n.field_1350);
        return goal.method_1019(n.method_1021((s == 0 ? 1 : s) * 1.6));
    }

    /** On trips not through a Nether portal, nudge a point out of any Nether portal, stepping along push. */
    private static class_243 offNetherPortal(class_3218 level, Trip t, class_243 spot, class_243 push) {
        // Nether trips return the point unchanged.
        if (t.portalBlock() == class_2246.field_10316) return spot;
        // The point moves up to six times by 1.4 along push, checking the cell and the one above,
        // and returns the last point reached.
        for (int i = 0; i < 6; i++) {
            class_2338 b = class_2338.method_49638(spot);
            if (!level.method_8320(b).method_27852(class_2246.field_10316)
                    && !level.method_8320(b.method_10084()).method_27852(class_2246.field_10316)) return spot;
            spot = spot.method_1019(push.method_1021(1.4));
        }
        return spot;
    }

    private static boolean insidePortal(class_3218 level, class_3222 bot, class_2248 portal) {
        return portalAt(level, bot, portal) != null;
    }

    /** The portal cell a bot is overlapping, if any. */
    private static class_2338 portalAt(class_3218 level, class_3222 bot, class_2248 portal) {
        // The bot's box is grown by 0.05 so a bot touching a portal's shape also counts.
        class_238 box = bot.method_5829().method_1011(0.05);
        for (class_2338 p : class_2338.method_10097(class_2338.method_49637(box.field_1323, box.field_1322, box.field_1321),
                class_2338.method_49637(box.field_1320, box.field_1325, box.field_1324))) {
            class_2680 st = level.method_8320(p);
            if (!st.method_27852(portal)) continue;
            // Each shape box of the portal state is moved to the cell and tested against the bot's
            // box. The first overlapping cell is returned.
            for (class_238 a : st.method_26218(level, p).method_1090()) {
                if (a.method_989(p.method_10263(), p.method_10264(), p.method_10260()).method_994(box)) return p.method_10062();
            }
        }
        return null;
    }

    // --- Supplies and finding ---

    /** Put an item in hand, from anywhere in the inventory. */
    private static boolean select(class_3222 bot, class_1792 item) {
        class_1661 inv = bot.method_31548();
        int slot = -1;
        // The hotbar (slots 0-8) is searched before the main inventory (9-35), so an item already
        // in the hotbar is used first; the offhand (40), which count includes, comes last.
        for (int i = 0; i < 9 && slot < 0; i++) {
            if (inv.method_5438(i).method_31574(item)) slot = i;
        }
        for (int i = 9; i < 36 && slot < 0; i++) {
            if (inv.method_5438(i).method_31574(item)) slot = i;
        }
        if (slot < 0 && inv.method_5438(40).method_31574(item)) slot = 40;
        if (slot < 0) return false;
        // InventoryUtils returns the slot the stack ended up in, and that is the slot selected.
        slot = InventoryUtils.moveToHotbarSafe(inv, slot);
        InventoryUtils.select(inv, slot);
        return true;
    }

    /**
     * Counts slots 0-35 and the offhand stack.
     */
    private static int count(class_3222 p, class_1792 item) {
        class_1661 inv = p.method_31548();
        int n = 0;
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_31574(item)) n += st.method_7947();
        }
        if (p.method_6079().method_31574(item)) n += p.method_6079().method_7947();
        return n;
    }

    private static int pooled(List<class_3222> group, class_1792 item) {
        int n = 0;
        for (class_3222 p : group) n += count(p, item);
        return n;
    }

    /** The group's best-stocked member builds; ties go to the one nearest the centre. */
    private static class_3222 mostOf(List<class_3222> group, class_1792 item, class_243 centre) {
        // bestN starts at -1, so the first member is always taken; a later one replaces it with
        // more items, or an equal count nearer the centre by squared distance.
        class_3222 best = group.get(0);
        int bestN = -1;
        double bestD = Double.MAX_VALUE;
        for (class_3222 p : group) {
            int n = count(p, item);
            double d = p.method_73189().method_1025(centre);
            if (n > bestN || (n == bestN && d < bestD)) {
                bestN = n;
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    /** Top the builder up from the rest of the group. */
    private static void gather(List<class_3222> group, class_3222 builder, class_1792 item, int want) {
        // Only the shortfall is moved, taken from other members' slots 0-35 in group order. For
        // example, wanting 14 with 6 held, 8 are needed; a 5-stack is taken whole and the next
        // stack supplies 3.
        int need = want - count(builder, item);
        for (class_3222 p : group) {
            if (need <= 0) return;
            if (p == builder) continue;
            class_1661 inv = p.method_31548();
            for (int i = 0; i < 36 && need > 0; i++) {
                class_1799 st = inv.method_5438(i);
                if (!st.method_31574(item)) continue;
                int take = Math.min(need, st.method_7947());
                class_1799 moved = st.method_7971(take);
                // If the builder's inventory does not take the moved stack, its count goes back
                // onto the source stack and gathering stops short.
                if (!builder.method_31548().method_7394(moved)) {
                    st.method_7933(moved.method_7947());
                    return;
                }
                need -= take;
            }
        }
    }

    /**
     * The average position; an empty list gives the origin.
     */
    private static class_243 centre(List<class_3222> ps) {
        class_243 c = class_243.field_1353;
        for (class_3222 p : ps) c = c.method_1019(p.method_73189());
        return c.method_1021(1.0 / Math.max(1, ps.size()));
    }

    private static double horiz(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dz = a.field_1350 - b.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** base + dw along the frame's width axis, dy up. */
    private static class_2338 along(class_2338 base, class_2350.class_2351 axis, int dw, int dy) {
        // The width offset goes along x for the first axis value and along z for the other; dy is
        // always vertical.
        return axis == class_2350.class_2351.field_11048 ? base.method_10069(dw, dy, 0) : base.method_10069(0, dy, dw);
    }

    private static boolean replaceable(class_1937 level, class_2338 p) {
        class_2680 s = level.method_8320(p);
        return s.method_45474() && s.method_26227().method_15769();
    }

    private static boolean sturdy(class_1937 level, class_2338 p) {
        return level.method_8320(p).method_26206(level, p, class_2350.field_11036);
    }

    private static boolean passable(class_1937 level, class_2338 p) {
        class_2680 s = level.method_8320(p);
        return s.method_26220(level, p).method_1110() && s.method_26227().method_15769();
    }

    /** The cell to stand in at a point, or the one below it, or null if neither will do. */
    private static class_2338 floorAt(class_1937 level, class_243 at) {
        class_2338 p = class_2338.method_49638(at);
        if (standable(level, p)) return p;
        return standable(level, p.method_10074()) ? p.method_10074() : null;
    }

    private static boolean standable(class_1937 level, class_2338 p) {
        // Standable means the cell and the one above are passable and the cell below has sturdy
        // ground.
        return passable(level, p) && passable(level, p.method_10084()) && sturdy(level, p.method_10074());
    }

    /** The connected blob of a block, bounded, so oversized floods bail early. */
    private static Set<class_2338> flood(class_3218 level, class_2338 start, class_2248 block, int cap) {
        Set<class_2338> seen = new LinkedHashSet<>();
        List<class_2338> todo = new ArrayList<>();
        todo.add(start.method_10062());
        while (!todo.isEmpty() && seen.size() < cap) {
            class_2338 p = todo.remove(todo.size() - 1);
            if (!seen.add(p)) continue;
            for (class_2350 d : class_2350.values()) {
                class_2338 q = p.method_10093(d);
                if (!seen.contains(q) && level.method_8320(q).method_27852(block)) todo.add(q);
            }
        }
        return seen;
    }

    private static class_2338 findBlock(class_3218 level, class_243 c, class_2248 block) {
        // Chunk coordinates come from shifting the floored block coordinates right by 4.
        int ccx = (int) Math.floor(c.field_1352) >> 4;
        int ccz = (int) Math.floor(c.field_1350) >> 4;
        class_2338 best = null;
        double bestD = Double.MAX_VALUE;
        int minY = level.method_31607();
        for (int dx = -SEARCH_CHUNKS; dx <= SEARCH_CHUNKS; dx++) {
            for (int dz = -SEARCH_CHUNKS; dz <= SEARCH_CHUNKS; dz++) {
                int cx = ccx + dx;
                int cz = ccz + dz;
                // Only chunks Internals reports as already available are searched; others are
                // skipped, not loaded.
                class_2818 chunk = Internals.get().fullChunkNow(level, cx, cz);
                if (chunk == null) continue;
                class_2826[] sections = chunk.method_12006();
                for (int i = 0; i < sections.length; i++) {
                    class_2826 sec = sections[i];
                    // Empty sections, and sections whose states never match the block, are skipped
                    // before the 4096-cell scan.
                    if (sec == null || sec.method_38292() || !sec.method_19523(st -> st.method_27852(block))) continue;
                    // Section i starts 16 * i blocks above the level's minimum height.
                    int baseY = minY + (i << 4);
                    for (int y = 0; y < 16; y++) {
                        for (int z = 0; z < 16; z++) {
                            for (int x = 0; x < 16; x++) {
                                if (!sec.method_12254(x, y, z).method_27852(block)) continue;
                                double px = (cx << 4) + x + 0.5;
                                double py = baseY + y;
                                double pz = (cz << 4) + z + 0.5;
                                // Squared distance from the centre, using the middle of the cell
                                // across and its bottom face up.
                                double d = (px - c.field_1352) * (px - c.field_1352) + (py - c.field_1351) * (py - c.field_1351) + (pz - c.field_1350) * (pz - c.field_1350);
                                if (d < bestD) {
                                    bestD = d;
                                    best = new class_2338((cx << 4) + x, baseY + y, (cz << 4) + z);
                                }
                            }
                        }
                    }
                }
            }
        }
        return best;
    }

    private static String itemName(class_1792 item) {
        String n = item.method_7876();
        // The item's key loses a leading item or block namespace prefix and underscores become
        // spaces, so "item.minecraft.fire_charge" reads "fire charge".
        return n.replaceFirst("^(item|block)\\.minecraft\\.", "").replace('_', ' ');
    }

    private static String labelOf(class_5321<class_1937> dim) {
        // Any other dimension key is labelled the Overworld.
        if (dim == class_1937.field_25180) return "the Nether";
        if (dim == class_1937.field_25181) return "the End";
        return "the Overworld";
    }

    private static void broadcast(MinecraftServer server, String text) {
        // Sends the text to every player on the server.
        server.method_3760().method_43514(VexText.literal(text), false);
    }
}
