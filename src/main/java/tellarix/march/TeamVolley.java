/*
 * Runs team volley fire: start() checks the named target or point, gathers the team's live armed
 * bots, clears their other orders and registers one Volley under the team and under each bot. Each
 * tick, tick() is called per bot. Its first call in a server tick runs view(), which rebuilds the
 * shooter list, refreshes the aim point and its velocity estimate, and moves the line's anchor.
 * Each bot then walks to its slot(), solves a ballistic angle through aimAt() and solve(), and
 * draws, loads or looses its weapon. A volley that finds it is finished only sets its over reason,
 * and serverTick() later ends it through stop().
 */
package tellarix.march;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tellarix.bot.ai.CrossbowHelper;
import tellarix.i18n.VexText;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;
import tellarix.util.VexLog;

/**
 * Volley fire: aim a whole team at one point.
 *
 * Every bot carries a bow or a crossbow, and every one of them arcs its shot
 * to the SAME point, from its own place in a firing line. The line either
 * holds or walks toward the target.
 */
public final class TeamVolley {

    private static final Logger LOGGER = LoggerFactory.getLogger("TellaRix-Volley");

    /** Firing line layout: bots per row, spacing across a row, gap between rows. */
    private static final int PER_ROW = 8;
    /**
     * Sideways distance between neighbours in a row, in blocks; with 8 per row the row is 14
     * blocks wide.
     */
    private static final double SPACING = 2.0;
    /**
     * Depth between rows, in blocks, measured back along the heading from the anchor.
     */
    private static final double ROW_GAP = 1.6;
    /** Ticks a bow is drawn before it may loose. */
    static final int BOW_DRAW = 20;
    /** Ticks to load a crossbow from the moment you start. */
    static final int CROSSBOW_LOAD = 27;

    /** Muzzle speeds, in blocks per tick. */
    static final double BOW_SPEED = 3.0;
    /**
     * The crossbow is given a slightly faster muzzle speed, so its solved angle is a little
     * flatter than a bow's at the same range.
     */
    static final double CROSSBOW_SPEED = 3.15;

    /** Cap on the target's estimated horizontal speed used for leading. */
    private static final double LEAD_MAX = 0.4;

    /**
     * An advancing line stops walking once its anchor is within this many blocks horizontally of
     * the aim point.
     */
    private static final double ADVANCE_STOP = 14.0;
    /**
     * Blocks the anchor moves per tick while advancing, so 1.4 blocks per 20 ticks once the line
     * is formed.
     */
    private static final double ADVANCE_SPEED = 0.07;
    /** Share of bots that must stand near their slots before the line walks on. */
    private static final double FORMED_SHARE = 0.6;
    /** How close to his slot a bot counts as standing on it. */
    private static final double SLOT_NEAR = 0.6;
    /**
     * A holding line at more than this horizontal distance from the aim point ends the volley; an
     * advancing line is never ended by range.
     */
    private static final double MAX_RANGE = 80.0;

    /**
     * Only static members; never instantiated.
     */
    private TeamVolley() {}

    /** Whether the firing line holds its ground or walks toward the target. */
    public enum Mode {
        STILL,
        ADVANCE;

        /**
         * Null and any unknown word fall back to STILL, and matching ignores case, so "Push" and
         * "FORWARD" both give ADVANCE.
         */
        public static Mode parse(String s) {
            if (s == null) return STILL;
            return switch (s.toLowerCase(java.util.Locale.ROOT)) {
                case "advance", "forward", "move", "push" -> ADVANCE;
                default -> STILL;
            };
        }

        /**
         * Only the two canonical names are offered, though parse also accepts the synonyms listed
         * there.
         */
        public static List<String> names() {
            return List.of("still", "advance");
        }
    }

    enum Weapon { BOW, CROSSBOW }

    /**
     * Mutable state for one team's volley, changed only by start, view, tick and stop. Fields
     * marked final are fixed at start; the rest are rebuilt or carried over from one tick to the
     * next.
     */
    private static final class Volley {
        final String team;
        /**
         * The roster fixed at start, already sorted by sideways position; it is never reordered
         * afterwards.
         */
        final List<String> order;
        final class_5321<class_1937> dimension;
        final String targetName;
        final class_243 targetPos;
        final Mode mode;
        final int started;

        /**
         * Centre of the firing line; it moves only horizontally in ADVANCE mode, and its Y is
         * reset each view to the shooters' mean height.
         */
        class_243 anchor;
        class_243 heading;
        /**
         * Server tick of the last view() pass; -1 makes sure the first call always computes.
         */
        int viewTick = -1;

        /**
         * Rebuilt in roster order on every view pass, so a bot's index here is its slot number;
         * when a bot drops out, the ones after it move up one slot.
         */
        final List<class_3222> shooters = new ArrayList<>();
        class_3222 target;
        class_243 aim;
        /**
         * Body point from the previous view pass, used to measure how far the target moved in one
         * tick.
         */
        class_243 lastAim;
        /**
         * Smoothed horizontal target speed in blocks per tick, starting from the zero vector.
         */
        class_243 aimVel = class_243.field_1353;
        /**
         * Non-null means finished: tick() stops serving the volley, and serverTick() ends it using
         * this text as the reason.
         */
        String over;
        /** How many shots the volley has fired, which is the count on the message. */
        int shots;
        int formed;
        /** Per-bot draw progress and the tick each one is next allowed to loose at. */
        final Map<String, Integer> draw = new HashMap<>();
        /**
         * Server tick before which the bot may not loose again; a missing entry means 0, so it may
         * fire at once.
         */
        final Map<String, Integer> notBefore = new HashMap<>();

        Volley(String team, List<String> order, class_5321<class_1937> dimension,
               String targetName, class_243 targetPos, Mode mode, int now) {
            this.team = team;
            this.order = order;
            this.dimension = dimension;
            this.targetName = targetName;
            this.targetPos = targetPos;
            this.mode = mode;
            this.started = now;
        }

        /**
         * Colour codes wrap either the target name or the point's coordinates, each rounded to a
         * whole block.
         */
        String what() {
            return targetName != null
                    ? "§e" + targetName + "§r"
                    : String.format("§b%.0f %.0f %.0f§r", targetPos.field_1352, targetPos.field_1351, targetPos.field_1350);
        }
    }

    /** One volley per team; one team per bot. */
    private static final Map<String, Volley> BY_TEAM = new HashMap<>();
    /**
     * Both maps are keyed by the lower-cased name from key(), so lookups ignore case.
     */
    private static final Map<String, Volley> BY_BOT = new HashMap<>();

    private static String key(String s) {
        return s.toLowerCase(java.util.Locale.ROOT);
    }

    // --- start --------------------------------------------------------------

    /**
     * Start fire on a point. Replaces any march or mine the team is on.
     *
     * @param commanderDim used when there is no name, so the point is read in
     *                     the commander's own dimension
     * @return an error message, or null if the volley started
     */
    public static String start(MinecraftServer server, TeamManager.BotTeam team,
                               String targetName, class_243 pos,
                               class_5321<class_1937> commanderDim, Mode mode) {
        // A bare point is read in the commander's dimension; a named target overrides this with
        // the dimension that player is in.
        class_5321<class_1937> dim = commanderDim;
        if (targetName != null) {
            class_3222 t = server.method_3760().method_14566(targetName);
            if (t == null || !t.method_5805()) return "No online player or bot named '" + targetName + "'.";
            // Refuses to shoot at a member of the shooting team, comparing names without case.
            if (team.getBotNames().stream().anyMatch(n -> n.equalsIgnoreCase(t.method_5820()))) {
                return targetName + " is on team " + team.getName() + ".";
            }
            // The canonical spelling replaces what the commander typed, so later lookups and
            // messages use the exact name.
            dim = t.method_51469().method_27983();
            targetName = t.method_5820();
        }

        // Who is actually here, and how many of them are armed.
        List<class_3222> live = new ArrayList<>();
        // Counts bots with a usable weapon; unarmed bots still join the line but only face the
        // target.
        int armed = 0;
        for (String n : team.getBotNames()) {
            class_3222 p = server.method_3760().method_14566(n);
            if (p == null || !p.method_5805() || p.method_51469().method_27983() != dim) continue;
            live.add(p);
            if (weapon(p) != null) armed++;
        }
        // Both checks come before any existing order is touched, so a rejected command leaves the
        // team as it was.
        if (live.isEmpty()) return "Team " + team.getName() + " has no live bots in that dimension.";
        if (armed == 0) return "Nobody on team " + team.getName() + " carries a bow or crossbow with arrows.";

        // They cannot march and shoot at the same time, so take them off that,
        // and off mining, which is a different kind of order again.
        stop(server, team.getName(), null);
        TeamMarch.stop(team.getName());
        TeamMine.stop(team.getName());

        // Collect their names and centre, and call off any dimension travel.
        List<String> order = new ArrayList<>();
        // Sums positions from the zero vector, then divides by the count below to get the mean as
        // the starting anchor.
        class_243 c = class_243.field_1353;
        for (class_3222 p : live) {
            order.add(p.method_5820());
            c = c.method_1019(p.method_73189());
            DimensionTravel.cancel(server, p.method_5820());
        }
        c = c.method_1021(1.0 / live.size());

        Volley v = new Volley(team.getName(), order, dim, targetName, pos, mode, server.method_3780());

        // The named target is looked up again to get its current position; a bare point is used as
        // given.
        class_243 aim = targetName != null ? server.method_3760().method_14566(targetName).method_73189() : pos;
        v.anchor = c;
        // The initial heading points from the centre to the aim; if they coincide horizontally it
        // falls back to +Z.
        v.heading = flat(aim.method_1020(c), new class_243(0, 0, 1));

        // Deal out slots by sideways position, so nobody has to cross anybody.
        class_243 side = new class_243(-v.heading.field_1350, 0, v.heading.field_1352);
        // The heading is turned a quarter turn in the horizontal plane to give a sideways axis;
        // for heading (0,0,1) the side is (-1,0,0). Bots are sorted by their offset along it, so
        // index 0 gets the leftmost column.
        final class_243 centre = c;
        order.sort(Comparator.comparingDouble(a -> {
            class_3222 pa = server.method_3760().method_14566(a);
            return pa.method_73189().method_1020(centre).method_1026(side);
        }));

        // The volley is registered under the team and every rostered bot only after sorting, so
        // BY_BOT covers exactly the names in order.
        BY_TEAM.put(key(team.getName()), v);
        for (String n : order) BY_BOT.put(key(n), v);

        // Reports the armed count against all live bots, so "3 of 5" means two bots are in the
        // line without a usable weapon.
        broadcast(server, "[TellaRix] Team §e" + team.getName() + "§r: " + armed
                + " of " + live.size() + " bots shooting at " + v.what()
                + (mode == Mode.ADVANCE ? ", advancing." : ", holding the line."));
        return null;
    }

    // --- stop ---------------------------------------------------------------

    public static boolean stop(MinecraftServer server, String teamName, String why) {
        // The team entry is removed first; a false return means there was no volley to stop.
        Volley v = BY_TEAM.remove(key(teamName));
        if (v == null) return false;

        for (String n : v.order) {
            // A bot's entry is cleared only if it still points at this volley, so a mapping to
            // some other volley is left alone.
            if (BY_BOT.get(key(n)) != v) continue;
            BY_BOT.remove(key(n));
            class_3222 p = server.method_3760().method_14566(n);
            if (p == null) continue;
            // Don't stand there with a bow out and nothing to do with it.
            if (p.method_6115() && (p.method_6030().method_31574(class_1802.field_8102)
                    || p.method_6030().method_31574(class_1802.field_8399))) {
                p.method_6021();
            }
            // Movement is stopped even for bots that were not using a bow or crossbow.
            BotCommands.stopMoving(server, n);
        }
        if (why != null) broadcast(server, "[TellaRix] Team §e" + v.team + "§r stopped shooting: " + why);
        return true;
    }

    public static boolean hasOrder(String botName) {
        // The isEmpty check is a cheap early exit for the common case of no volleys at all.
        return !BY_BOT.isEmpty() && BY_BOT.containsKey(key(botName));
    }

    /**
     * Shoot for one tick.
     *
     * @return true if a live volley has this bot, whether or not a shot left.
     */
    public static boolean tick(class_3222 bot, MinecraftServer server,
                               BiConsumer<class_243, class_243> chase) {
        // Returns false whenever this bot is not being served by a live volley, so the caller may
        // give it other work.
        if (BY_BOT.isEmpty()) return false;
        String name = bot.method_5820();
        Volley v = BY_BOT.get(key(name));
        if (v == null || v.over != null) return false;

        // A bot in another dimension stays on the roster but does nothing until it is back.
        if (bot.method_51469().method_27983() != v.dimension) return false;
        // The first bot to call this in a server tick does the shared refresh; later calls reuse
        // the result.
        if (!view(server, v)) return false;

        // Can miss when the bot is not in shooters, for example when BY_BOT now points it at a
        // different volley.
        int idx = v.shooters.indexOf(bot);
        if (idx < 0) return false;

        // He shoots from his place in the line.
        class_243 slot = slot(v, idx, v.shooters.size(), bot);
        int now = server.method_3780();

        // More than 0.6 blocks from the slot hands the move to the chase callback with the slot
        // and the aim point, and true is passed to method_5728 only beyond 6 blocks.
        if (horiz(bot.method_73189(), slot) > SLOT_NEAR) {
            chase.accept(slot, v.aim);
            bot.method_5728(horiz(bot.method_73189(), slot) > 6);
        } else {
            // On his slot: stand still.
            BotCommands.stopMoving(server, name);
            bot.method_5728(false);
        }

        // Unarmed bots still take their place and face the target level, with pitch 0.
        Weapon w = weapon(bot);
        if (w == null) {
            face(bot, v.aim, 0);
            return true;
        }
        // If the weapon cannot be put in hand this tick, the bot keeps its slot and tries again
        // next tick.
        if (!select(bot, w)) return true;

        // Example: a bow shot standing on the ground has a zero vertical kick, and only horizontal
        // momentum is passed into aimAt.
        double speed = w == Weapon.BOW ? BOW_SPEED : CROSSBOW_SPEED;
        // A bow arrow carries his momentum; the vertical part only while airborne.
        class_243 kick = class_243.field_1353;
        if (w == Weapon.BOW) {
            class_243 m = bot.method_60478();
            kick = new class_243(m.field_1352, bot.method_24828() ? 0 : m.field_1351, m.field_1350);
        }

        // A null solution means the point cannot be reached at this speed within the search
        // angles.
        double[] sol = aimAt(bot, v, speed, kick);
        if (sol == null) {
            // Out of envelope - hold fire and keep watching.
            face(bot, v.aim, -10);
        } else {
            setRot(bot, (float) sol[0], (float) sol[1]);
        }

        String k = key(name);
        int drawn = v.draw.getOrDefault(k, 0);
        // A bot may fire only once its notBefore tick has passed and an angle was found; drawing
        // and loading go on regardless.
        boolean ready = now >= v.notBefore.getOrDefault(k, 0) && sol != null;
        class_1799 held = bot.method_6047();

        // Starting a new draw resets the counter; drawn is only logged and stored, and the release
        // depends on method_6048 against BOW_DRAW.
        if (w == Weapon.BOW) {
            if (!bot.method_6115() || !bot.method_6030().method_31574(class_1802.field_8102)) {
                bot.method_6019(class_1268.field_5808);
                drawn = 0;
            }
            // floorMod keeps the offset between 0 and 3 even when the hash is negative, so draws
            // need 20 to 23 ticks depending on the name.
            drawn++;
            // Draws out per bot so they do not all settle onto the same tick.
            if (bot.method_6048() >= BOW_DRAW + Math.floorMod(k.hashCode(), 4) && ready) {
                VexLog.detail(LOGGER, "[TellaRix] '{}' volley: bow shot, drawn {} (game {}), {} blocks, pitch {}.",
                        name, drawn, bot.method_6048(), String.format("%.1f", horiz(bot.method_73189(), v.aim)),
                        String.format("%.1f", sol[1]));
                // After a shot the counter resets, the volley's shot count goes up, and a 2-tick
                // gap is set before this bot may fire again.
                bot.method_6075();
                drawn = 0;
                v.shots++;
                v.notBefore.put(k, now + 2);
            }
        } else {
            // A loaded crossbow is checked first: it only waits for ready and then fires through
            // CrossbowHelper.
            if (class_1764.method_7781(held)) {
                // Loaded. Loose when this bot's turn comes.
                drawn = 0;
                if (ready && CrossbowHelper.fireIfCharged(bot)) {
                    v.shots++;
                    // The gap after a crossbow shot is 4 plus 0 to 3 ticks from the name hash, so
                    // it is 4 to 7 ticks.
                    v.notBefore.put(k, now + 4 + Math.floorMod(k.hashCode(), 4));
                }
            } else {
                // Unloaded: the counter restarts whenever loading is not already under way with a
                // crossbow.
                if (!bot.method_6115() || !bot.method_6030().method_31574(class_1802.field_8399)) {
                    bot.method_6019(class_1268.field_5808);
                    drawn = 0;
                }
                drawn++;
                // After 27 counted ticks, method_6075 is called to end the load; the next tick
                // should then find the crossbow loaded.
                if (drawn >= CROSSBOW_LOAD) {
                    bot.method_6075();
                    drawn = 0;
                }
            }
        }
        // The counter is stored per bot so that draw and load progress carry over from tick to
        // tick.
        v.draw.put(k, drawn);
        return true;
    }

    // --- the live picture ---------------------------------------------------

    private static boolean view(MinecraftServer server, Volley v) {
        // Called from tick() by every shooter; the viewTick check makes the refresh, the velocity
        // update and the anchor step run once per server tick.
        int now = server.method_3780();
        // Repeat calls in the same tick only report whether the volley is still live.
        if (v.viewTick == now) return v.over == null;
        v.viewTick = now;

        // Rebuilt in roster order, skipping bots now mapped to another volley, dead or absent
        // ones, and those in other dimensions.
        v.shooters.clear();
        int armed = 0;
        for (String n : v.order) {
            if (BY_BOT.get(key(n)) != v) continue;
            class_3222 p = server.method_3760().method_14566(n);
            if (p == null || !p.method_5805() || p.method_51469().method_27983() != v.dimension) continue;
            v.shooters.add(p);
            if (weapon(p) != null) armed++;
        }
        // Ending conditions only set over and return false; the volley is removed later by
        // serverTick.
        if (v.shooters.isEmpty()) { v.over = "no bots left"; return false; }
        // A team whose bots are all present but none can shoot ends with the number of shots fired
        // so far.
        if (armed == 0) { v.over = "out of arrows (" + v.shots + " shots)."; return false; }

        // --- the point ------------------------------------------------------

        if (v.targetName != null) {
            // A named target that is offline, dead or in another dimension ends the volley.
            class_3222 t = server.method_3760().method_14566(v.targetName);
            if (t == null || !t.method_5805()) {
                v.over = v.what() + " is down (" + v.shots + " shots).";
                return false;
            }
            if (t.method_51469().method_27983() != v.dimension) {
                v.over = v.what() + " left the dimension.";
                return false;
            }
            v.target = t;
            // Aims at 55% of the target's height above its position, roughly mid-body.
            class_243 body = t.method_73189().method_1031(0, t.method_17682() * 0.55, 0);
            // Speed is only real while he is actually covering ground. A
            // position diff on the tick he gets hit is just the knockback,
            // and leading that sprays every arrow past him.
            if (v.lastAim != null) {
                class_243 d = body.method_1020(v.lastAim);
                d = new class_243(d.field_1352, 0, d.field_1350);
                // A move of one block or more in a single tick is ignored as a jump, as are ticks
                // where field_6235 is non-zero, the hit case described above.
                if (t.field_6235 == 0 && d.method_37268() < 1.0) {
                    // Exponential smoothing: for a target moving a steady 0.2 blocks per tick,
                    // aimVel goes 0.06, 0.102, 0.131 and so on toward 0.2.
                    v.aimVel = v.aimVel.method_1021(0.7).method_1019(d.method_1021(0.3));
                    // The squared length is compared with 0.16, and anything faster is scaled back
                    // to exactly 0.4 blocks per tick.
                    if (v.aimVel.method_37268() > LEAD_MAX * LEAD_MAX) {
                        v.aimVel = v.aimVel.method_1029().method_1021(LEAD_MAX);
                    }
                }
            }
            // lastAim is updated even on skipped ticks, so the next difference is measured from
            // the point after the knockback.
            v.lastAim = body;
            v.aim = body;
        } else {
            v.aim = v.targetPos;
        }

        // --- the firing line ------------------------------------------------

        class_243 c = class_243.field_1353;
        // The shooters' mean position is used both for the range check and for the anchor height.
        for (class_3222 p : v.shooters) c = c.method_1019(p.method_73189());
        c = c.method_1021(1.0 / v.shooters.size());

        // Range is measured from the shooters' centre, not from the anchor, and only a holding
        // line is ended by it.
        if (horiz(c, v.aim) > MAX_RANGE && v.mode == Mode.STILL) {
            v.over = v.what() + " is out of range.";
            return false;
        }

        // The heading is re-aimed only every 20 ticks counted from the start, and it keeps its old
        // value when aim and anchor coincide.
        if ((now - v.started) % 20 == 0) {
            v.heading = flat(v.aim.method_1020(v.anchor), v.heading);
        }
        // The line takes the average height of its shooters.
        v.anchor = new class_243(v.anchor.field_1352, c.field_1351, v.anchor.field_1350);

        // The line steps on only once enough bots stand near their slots.
        if (v.mode == Mode.ADVANCE && horiz(v.anchor, v.aim) > ADVANCE_STOP) {
            // Counts bots within 1.5 blocks of their slots, a looser test than the 0.6 that tick
            // uses to stand still.
            int inSlot = 0;
            for (int i = 0; i < v.shooters.size(); i++) {
                class_3222 p = v.shooters.get(i);
                if (horiz(p.method_73189(), slot(v, i, v.shooters.size(), p)) < 1.5) inSlot++;
            }
            // Example: with 4 shooters, 4 × 0.6 = 2.4 rounds up to 3 bots needed on their slots.
            if (inSlot >= Math.ceil(v.shooters.size() * FORMED_SHARE)) {
                // The anchor moves 0.07 blocks along the heading; the slots follow because they
                // are worked out from the anchor every tick.
                v.anchor = v.anchor.method_1019(v.heading.method_1021(ADVANCE_SPEED));
            }
        }
        return true;
    }

    /**
     * Where bot number {@code idx} of {@code n} stands to shoot: a line across
     * the direction of attack, thickened into rows and set on the ground.
     */
    private static class_243 slot(Volley v, int idx, int n, class_3222 bot) {
        // A team smaller than PER_ROW forms one row of n bots.
        int perRow = Math.min(n, PER_ROW);
        // Example: with n = 11 and idx = 9, this gives row 1 and column 1, and the last row holds
        // min(8, 11 − 8) = 3 bots.
        int row = idx / perRow;
        int col = idx % perRow;
        // The last row may be short, and it is centred on its own count rather than on the full
        // row width.
        int inRow = Math.min(perRow, n - row * perRow);
        // Odd rows step half a space over.
        double across = (col - (inRow - 1) / 2.0) * SPACING + ((row & 1) == 1 ? SPACING / 2.0 : 0);
        // Example, continued: across = (1 − 1) × 2 + 1 = 1 block sideways, because row 1 is odd,
        // and 1.6 blocks back along the heading.
        class_243 side = new class_243(-v.heading.field_1350, 0, v.heading.field_1352);
        class_243 p = v.anchor.method_1019(side.method_1021(across)).method_1020(v.heading.method_1021(row * ROW_GAP));
        // Only Y is replaced, with a floor found near the bot's own height, so rows on a slope
        // stand on their own ground.
        return new class_243(p.field_1352, groundY(bot.method_51469(), p.field_1352, bot.method_23318(), p.field_1350),
                p.field_1350);
    }

    /**
     * Yaw and pitch that put a shot from this bot onto the aim point, or null
     * if it is out of reach.
     *
     * For a moving target the flight time sets the lead and the lead moves the
     * point, so it is solved twice.
     *
     * {@code kick} is the shooter's own momentum, which the shot inherits.
     */
    private static double[] aimAt(class_3222 bot, Volley v, double speed, class_243 kick) {
        // The shot starts from method_23320 lowered by 0.1 at the bot's X and Z.
        class_243 from = new class_243(bot.method_23317(), bot.method_23320() - 0.1, bot.method_23321());
        class_243 aim = v.aim;
        double[] s = null;
        // The defaults only stand until the first pass sets them; a point directly above or below
        // the launch point returns null first.
        double ux = 0, uz = 1;
        double kx = 0, kz = 0;

        // The first pass aims at the current point. For a named target, the second pass moves the
        // point by aimVel times the flight time and solves again; a fixed point stops after one
        // pass.
        for (int pass = 0; pass < 2; pass++) {
            double dx = aim.field_1352 - from.field_1352, dz = aim.field_1350 - from.field_1350;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Too close horizontally to define a bearing, so no shot is attempted.
            if (dist < 0.001) return null;
            ux = dx / dist;
            uz = dz / dist;

            // Split the kick into the part along the line and the part across
            // it. Along it goes into the solve; across it is taken off the
            // launch direction below.
            double along = kick.field_1352 * ux + kick.field_1350 * uz;
            kx = kick.field_1352 - along * ux;
            kz = kick.field_1350 - along * uz;

            // The vertical part of the kick is passed as extra launch speed straight up.
            s = solve(dist, aim.field_1351 - from.field_1351, speed, along, kick.field_1351);
            if (s == null) return null;
            // Example lead: a 20-tick flight with aimVel at 0.3 blocks per tick moves the point 6
            // blocks.
            if (v.target == null) break;

            // Lead by the time this shot takes to arrive.
            aim = v.aim.method_1019(v.aimVel.method_1021(s[1]));
        }

        // Launch direction: the solved flat speed along the line, minus the
        // sideways kick.
        double flat = speed * Math.cos(s[0]);
        // The sideways part of the kick is subtracted, so the launch direction points slightly off
        // the bearing.
        double lx = ux * flat - kx;
        double lz = uz * flat - kz;
        // With this formula, +Z gives yaw 0 and +X gives yaw −90 degrees.
        float yaw = (float) Math.toDegrees(Math.atan2(-lx, lz));
        // An upward angle becomes a negative pitch: 10 degrees up gives pitch −10.
        float pitch = (float) -Math.toDegrees(s[0]);
        return new double[]{yaw, pitch};
    }

    /**
     * Convenience form for a shooter with no momentum.
     */
    static double[] solve(double dist, double rise, double initSpeed) {
        return solve(dist, rise, initSpeed, 0.0, 0.0);
    }

    /**
     * Find a launch angle for {@code initSpeed} by bisecting between -45 and
     * 40 degrees under the vanilla 0.99/0.05 projectile model until the shot
     * reaches the target's height at that range; the flight time falls out as
     * well.
     *
     * @param along horizontal speed added to the shot along our own bearing
     * @param up    vertical speed added to it
     * @return {@code {angle, ticks}} or null if even 40 degrees falls short.
     */
    static double[] solve(double dist, double rise, double initSpeed, double along, double up) {
        // The search runs between −45 and 40 degrees, which picks the flatter of the possible
        // arcs.
        double lo = Math.toRadians(-45), hi = Math.toRadians(40);
        double[] top = heightAt(hi, dist, initSpeed, along, up);
        // If even the highest angle lands below the required height, the point is out of reach.
        if (top[0] < rise) return null;

        // Starts with the flight time at 40 degrees, in case no midpoint ever reaches the height.
        double ticks = top[1];
        // 22 halvings of an 85-degree span leave an error of about 0.00002 degrees.
        for (int i = 0; i < 22; i++) {
            double mid = (lo + hi) / 2.0;
            double[] h = heightAt(mid, dist, initSpeed, along, up);
            // hi always stays at an angle known to reach at least the required height, and ticks
            // holds that angle's flight time.
            if (h[0] < rise) lo = mid;
            else { hi = mid; ticks = h[1]; }
        }
        // The angle is in radians, and the tick count can be fractional.
        return new double[]{hi, ticks};
    }

    /**
     * Height at horizontal range {@code dist}, and the ticks taken to get
     * there. {@code along} and {@code up} are added to the launch velocity.
     */
    private static double[] heightAt(double angle, double dist, double initSpeed, double along, double up) {
        // Steps the same model as the tick loop: move by the velocity, then multiply both parts by
        // 0.99 and take 0.05 off the vertical speed.
        double x = 0, y = 0;
        double vx = initSpeed * Math.cos(angle) + along;
        double vy = initSpeed * Math.sin(angle) + up;
        // A shot with almost no forward speed never gets there; −1e9 makes any required height
        // count as unreachable.
        if (vx <= 1e-3) return new double[]{-1e9, 240};

        for (int t = 1; t < 240; t++) {
            double nx = x + vx, ny = y + vy;
            if (nx >= dist) {
                // Interpolates inside the tick that crosses the range. Example: at speed 3 and
                // angle 0 with dist 3.5, tick 2 goes from x = 3 to 5.97, so f ≈ 0.168 and the
                // result is height −0.0084 at 1.168 ticks.
                double f = (dist - x) / Math.max(1e-6, nx - x);
                return new double[]{y + (ny - y) * f, (t - 1) + f};
            }
            x = nx;
            y = ny;
            vx *= 0.99;
            vy = vy * 0.99 - 0.05;
            // Stops early once the shot has fallen 200 blocks below the start, and the result
            // counts as unreachable.
            if (y < -200) break;
        }
        // Shots that have not reached the range within 239 ticks also count as unreachable.
        return new double[]{-1e9, 240};
    }

    // --- weapons ------------------------------------------------------------

    /** What he will shoot with, or null if it is nothing he should use. */
    static Weapon weapon(class_3222 p) {
        // Scans slots 0 to 35 and the off hand; each stack counts toward only one flag because the
        // checks are chained with else.
        boolean bow = false, crossbow = false, arrows = false, rockets = false;
        class_1661 inv = p.method_31548();
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_31574(class_1802.field_8102)) bow = true;
            else if (st.method_31574(class_1802.field_8399)) crossbow = true;
            else if (st.method_31573(class_3489.field_18317)) arrows = true;
            else if (st.method_31574(class_1802.field_8639)) rockets = true;
        }
        class_1799 off = p.method_6079();
        if (off.method_31573(class_3489.field_18317)) arrows = true;
        if (off.method_31574(class_1802.field_8639)) rockets = true;
        // When free is set, no ammunition is needed for either weapon.
        boolean free = p.method_31549().field_7477;

        // A crossbow already loaded in the hotbar is a shot he has. Fire that first.
        for (int i = 0; i < 9; i++) {
            // A loaded crossbow in slots 0 to 8 wins over everything, even with no ammunition
            // left.
            class_1799 st = inv.method_5438(i);
            if (st.method_31574(class_1802.field_8399) && class_1764.method_7781(st)) return Weapon.CROSSBOW;
        }

        // A bow is preferred; a crossbow can load fireworks as well.
        if (bow && (arrows || free)) return Weapon.BOW;
        // Null means nothing usable, which callers treat as unarmed and view counts toward ending
        // the volley.
        if (crossbow && (arrows || rockets || free)) return Weapon.CROSSBOW;
        return null;
    }

    /** Put that weapon in his hand. */
    static boolean select(class_3222 bot, Weapon w) {
        // Returns at once if the item is already in hand, so a draw in progress is not
        // interrupted - unless an unloaded crossbow in hand hides a loaded one in slots 0 to 8,
        // the shot weapon counted on.
        class_1792 item = w == Weapon.BOW ? class_1802.field_8102 : class_1802.field_8399;
        int loaded = -1;
        for (int i = 0; i < 9 && loaded < 0 && w == Weapon.CROSSBOW; i++) {
            class_1799 st = bot.method_31548().method_5438(i);
            if (st.method_31574(item) && class_1764.method_7781(st)) loaded = i;
        }
        if (bot.method_6047().method_31574(item) && (loaded < 0 || class_1764.method_7781(bot.method_6047()))) return true;
        class_1661 inv = bot.method_31548();
        int slot = loaded;
        // Otherwise searches slots 0 to 8 first, then 9 to 35, and takes the first match in each
        // range.
        for (int i = 0; i < 9 && slot < 0; i++) {
            if (inv.method_5438(i).method_31574(item)) slot = i;
        }
        for (int i = 9; i < 36 && slot < 0; i++) {
            if (inv.method_5438(i).method_31574(item)) slot = i;
        }
        if (slot < 0) return false;
        // Drop whatever he is using before swapping.
        if (bot.method_6115()) bot.method_6021();
        // The item is moved into slots 0 to 8 if needed, and then that slot is selected.
        slot = InventoryUtils.moveToHotbarSafe(inv, slot);
        InventoryUtils.select(inv, slot);
        // Success is judged by what is actually in hand afterwards, not by the moves having been
        // made.
        return bot.method_6047().method_31574(item);
    }

    // --- small helpers ------------------------------------------------------

    private static void face(class_3222 bot, class_243 at, float pitch) {
        // Turns only the yaw toward the point; the pitch is given by the caller.
        double dx = at.field_1352 - bot.method_23317(), dz = at.field_1350 - bot.method_23321();
        setRot(bot, (float) Math.toDegrees(Math.atan2(-dx, dz)), pitch);
    }

    static void setRot(class_3222 bot, float yaw, float pitch) {
        bot.method_36456(yaw);
        // The pitch is clamped to −90 to 90 degrees, and the same yaw is applied to all three yaw
        // setters.
        bot.method_36457(class_3532.method_15363(pitch, -90.0F, 90.0F));
        bot.method_5847(yaw);
        bot.method_5636(yaw);
    }

    /**
     * The floor under a ground point, never the roof over it: looks from two
     * blocks above to five below {@code near} for open space on a sturdy block.
     */
    private static double groundY(class_1937 level, double x, double near, double z) {
        int bx = class_3532.method_15357(x), bz = class_3532.method_15357(z);
        int by = class_3532.method_15357(near);
        // Scans downward from two above to five below, and returns the first Y with two open
        // blocks over a sturdy one. Example: standing at 64.0 on a block at 63, Y 66 and 65 fail
        // because nothing sturdy is under them, and 64 is returned.
        for (int dy = 2; dy >= -5; dy--) {
            class_2338 p = new class_2338(bx, by + dy, bz);
            if (open(level, p) && open(level, p.method_10084()) && sturdy(level, p.method_10074())) {
                return p.method_10264();
            }
        }
        // With no floor found in that span, the bot's own height is used.
        return near;
    }

    private static boolean open(class_1937 level, class_2338 p) {
        class_2680 s = level.method_8320(p);
        // Both checks on the block state must pass for the position to count as open space.
        return s.method_26220(level, p).method_1110() && s.method_26227().method_15769();
    }

    private static boolean sturdy(class_1937 level, class_2338 p) {
        return level.method_8320(p).method_26206(level, p, class_2350.field_11036);
    }

    private static class_243 flat(class_243 d, class_243 fallback) {
        class_243 f = new class_243(d.field_1352, 0, d.field_1350);
        // A squared length under 1e-6, so under 0.001 blocks, returns the fallback instead of
        // normalising a near-zero vector.
        return f.method_1027() < 1e-6 ? fallback : f.method_1029();
    }

    private static double horiz(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352, dz = a.field_1350 - b.field_1350;
        // Distance in X and Z only; height differences are ignored.
        return Math.sqrt(dx * dx + dz * dz);
    }

    // --- per tick -----------------------------------------------------------

    /** End every volley that has marked itself over. */
    public static void serverTick(MinecraftServer server) {
        if (BY_TEAM.isEmpty()) return;
        // Iterates over a copy because stop() removes entries from BY_TEAM while the loop is
        // running.
        for (Volley v : new ArrayList<>(BY_TEAM.values())) {
            if (v.over != null) stop(server, v.team, v.over);
        }
    }

    private static void broadcast(MinecraftServer server, String text) {
        // Sent to every player on the server; the false flag is passed straight to the list
        // method.
        server.method_3760().method_43514(VexText.literal(text), false);
    }
}
