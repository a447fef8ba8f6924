/*
 * The foot march: a team's bots walk to a point in formation. start registers the march around an
 * anchor at the bots' centre, facing the destination. serverTick, once a tick, gives every live bot
 * its slot (FollowFormation around the anchor) and moves the anchor toward the destination while
 * three quarters of the bots keep within FORMED of their slots; once the anchor is there and every
 * bot stands in its slot (or SETTLE ticks have passed) the march ends and the team halts. tick,
 * called per bot from BotManager's acting loop, walks the bot to its slot through the loop's chase
 * callback and holds it there facing the march's way. stop ends a march early; clear forgets all.
 */
package tellarix.march;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.bot.ai.FollowFormation;
import tellarix.i18n.VexText;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;

public final class TeamMarch {
    private TeamMarch() {}

    /** How far the anchor moves a tick: a little under walking speed, so walkers keep up. */
    private static final double STEP = 0.18;
    /** A bot this near its slot counts as in formation. */
    private static final double FORMED = 3.0;
    /** A bot this near its slot stands still. */
    private static final double SLOT_NEAR = 0.8;
    /** Beyond this a bot sprints to its slot. */
    private static final double SPRINT = 4.0;
    /** Ticks the team gets, once the anchor is there, to take its last slots. */
    private static final int SETTLE = 200;
    /** The farthest a bot keeps its place from the team's centre when there is no formation. */
    private static final double LOOSE = 8.0;

    /** Where a march goes. */
    public record Destination(class_243 point) {
        public static Destination at(class_243 point) { return new Destination(point); }
    }

    /** What the team does on arriving: halting where it stands is the one behaviour so far. */
    public enum Arrival { HALT }

    public static final class March {
        public final String team;
        final String dimension;
        final class_243 dest;
        final FollowFormation.Type shape;
        final int rowWidth;
        final Arrival arrival;
        final float yaw;
        /** The bots in slot order, and with no formation each one's place around the anchor. */
        final List<String> order = new ArrayList<>();
        final Map<String, class_243> offsets = new HashMap<>();
        /** This tick's slot of each live bot, by lowercase name. */
        final Map<String, class_243> slots = new HashMap<>();
        class_243 anchor;
        int settled;

        March(String team, String dimension, class_243 dest, FollowFormation.Type shape, int rowWidth, Arrival arrival,
              class_243 anchor, float yaw) {
            this.team = team;
            this.dimension = dimension;
            this.dest = dest;
            this.shape = shape;
            this.rowWidth = rowWidth;
            this.arrival = arrival;
            this.anchor = anchor;
            this.yaw = yaw;
        }

        public int botCount() { return order.size(); }
    }

    /** Marches by lowercase team name, and each marching bot's march by lowercase bot name. */
    private static final Map<String, March> MARCHES = new LinkedHashMap<>();
    private static final Map<String, March> BY_BOT = new HashMap<>();

    private static String key(String s) { return s.toLowerCase(Locale.ROOT); }

    private static String dimensionOf(class_3222 bot) { return bot.method_51469().method_27983().method_29177().toString(); }

    private static double horiz(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352, dz = a.field_1350 - b.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Starts the team's march to dest with the bots it has in that dimension (an id such as
     * minecraft:overworld), replacing an earlier one and stopping the team's ride, convoy and
     * airlift. A row width of 0 or less means 3.
     *
     * @throws IllegalStateException when none of the team's bots is there
     */
    public static March start(TeamManager.BotTeam team, Destination dest, String dimension, FollowFormation.Type formation,
                              int rowWidth, Arrival arrival) {
        stop(team.getName());
        BoatConvoy.stop(team.getName());
        HorseRide.stop(team.getName());
        GhastAirlift.stop(team.getName());
        MinecraftServer server = TellaRix.SERVER;
        List<class_3222> bots = new ArrayList<>();
        for (String name : team.getBotNames()) {
            class_3222 bot = BotManager.resolveTrackedBotPlayer(server, name);
            if (bot != null && bot.method_5805() && dimensionOf(bot).equals(dimension)) bots.add(bot);
        }
        if (bots.isEmpty()) throw new IllegalStateException("No bots of team " + team.getName() + " are in this dimension.");
        double x = 0, y = 0, z = 0;
        for (class_3222 b : bots) {
            x += b.method_23317();
            y += b.method_23318();
            z += b.method_23321();
        }
        class_243 centre = new class_243(x / bots.size(), y / bots.size(), z / bots.size());
        class_243 to = dest.point();
        double dx = to.field_1352 - centre.field_1352, dz = to.field_1350 - centre.field_1350;
        float yaw = dx * dx + dz * dz < 1e-6 ? 0 : (float) Math.toDegrees(Math.atan2(-dx, dz));
        March m = new March(team.getName(), dimension, to, formation, rowWidth <= 0 ? 3 : rowWidth, arrival, centre, yaw);
        // The bots nearest the destination take the front slots.
        bots.sort(Comparator.comparingDouble(b -> b.method_73189().method_1025(to)));
        for (class_3222 b : bots) {
            String name = b.method_5820();
            m.order.add(name);
            class_243 off = b.method_73189().method_1020(centre);
            double len = Math.sqrt(off.field_1352 * off.field_1352 + off.field_1350 * off.field_1350);
            double keep = len > LOOSE ? LOOSE / len : 1;
            m.offsets.put(key(name), new class_243(off.field_1352 * keep, 0, off.field_1350 * keep));
            BY_BOT.put(key(name), m);
        }
        MARCHES.put(key(team.getName()), m);
        return m;
    }

    /** Ends the team's march and halts its bots; false when it had none. */
    public static boolean stop(String team) {
        March m = MARCHES.remove(key(team));
        if (m == null) return false;
        end(m);
        return true;
    }

    private static void end(March m) {
        for (String name : m.order) {
            if (BY_BOT.get(key(name)) != m) continue;
            BY_BOT.remove(key(name));
            if (TellaRix.SERVER != null) BotCommands.stopMoving(TellaRix.SERVER, name);
        }
    }

    /** Forgets every march when the server stops. */
    public static void clear() {
        MARCHES.clear();
        BY_BOT.clear();
    }

    /** Sets each march's slots for this tick, moves its anchor, and ends the marches that arrived. */
    public static void serverTick(MinecraftServer server) {
        for (March m : new ArrayList<>(MARCHES.values())) {
            List<class_3222> live = new ArrayList<>();
            for (String name : m.order) {
                class_3222 bot = BotManager.resolveTrackedBotPlayer(server, name);
                if (bot != null && bot.method_5805() && BY_BOT.get(key(name)) == m && dimensionOf(bot).equals(m.dimension)) live.add(bot);
            }
            if (live.isEmpty()) {
                finish(server, m, "has no bots left to march");
                continue;
            }
            m.slots.clear();
            int formed = 0, inSlot = 0;
            for (int i = 0; i < live.size(); i++) {
                class_3222 bot = live.get(i);
                class_243 slot = m.shape == FollowFormation.Type.NONE ? m.anchor.method_1019(m.offsets.get(key(bot.method_5820())))
                        : FollowFormation.slotWorldSpaced(m.shape, i, live.size(), m.rowWidth, m.anchor, m.yaw, BotSettings.spreadOut);
                m.slots.put(key(bot.method_5820()), slot);
                double d = horiz(bot.method_73189(), slot);
                if (d <= FORMED) formed++;
                if (d <= SLOT_NEAR + 0.2) inSlot++;
            }
            double left = horiz(m.anchor, m.dest);
            if (left > 1e-6) {
                if (formed * 4 >= live.size() * 3) {
                    double step = Math.min(STEP, left);
                    m.anchor = new class_243(m.anchor.field_1352 + (m.dest.field_1352 - m.anchor.field_1352) / left * step, m.anchor.field_1351,
                            m.anchor.field_1350 + (m.dest.field_1350 - m.anchor.field_1350) / left * step);
                }
            } else if (inSlot == live.size() || ++m.settled > SETTLE) {
                finish(server, m, String.format(Locale.ROOT, "arrived at %.0f %.0f", m.dest.field_1352, m.dest.field_1350));
            }
        }
    }

    private static void finish(MinecraftServer server, March m, String what) {
        MARCHES.remove(key(m.team));
        end(m);
        server.method_3760().method_43514(VexText.literal("[TellaRix] Team \u00A7e" + m.team + "\u00A7r " + what + "."), false);
    }

    /** Walks a marching bot to its slot, or holds it there; true when the march has the bot this tick. */
    public static boolean tick(class_3222 bot, MinecraftServer server, Consumer<class_243> chase) {
        if (BY_BOT.isEmpty()) return false;
        March m = BY_BOT.get(key(bot.method_5820()));
        if (m == null || !dimensionOf(bot).equals(m.dimension)) return false;
        class_243 slot = m.slots.get(key(bot.method_5820()));
        if (slot == null) return false;
        double d = horiz(bot.method_73189(), slot);
        if (d > SLOT_NEAR) {
            chase.accept(slot);
            bot.method_5728(d > SPRINT);
        } else {
            BotCommands.stopMoving(bot);
            bot.method_36456(m.yaw);
            bot.method_5847(m.yaw);
        }
        return true;
    }
}
