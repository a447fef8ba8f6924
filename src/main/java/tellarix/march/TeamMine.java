/*
 * A team's bots dig out the blocks of a box that pass a filter. startFiltered collects the cells
 * and registers the job under the team, replacing an earlier one. tick, per bot from the acting
 * loop, claims the nearest cell no other bot holds, walks until it is within reach, looks at it
 * and holds attack (the action pack breaks what the bot looks at), or, when its look meets
 * something not to be dug, walks to an open side of the cell; a cell the bot gets no further
 * with in CLAIM_TICKS is given up. serverTick drops the cells that no longer pass the filter and
 * ends the job once none is left to dig (or every one left was given up, or the team has no bot
 * in the box's world); get then stops returning it, which is what a raid waits for.
 */
package tellarix.march;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import net.minecraft.class_239;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.fakeplayer.util.RayTrace;
import tellarix.platform.Internals;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;
import tellarix.util.WebPlacer;

public final class TeamMine {
    private TeamMine() {}

    /** How far a bot's eye may be from the centre of the block it digs. */
    private static final double REACH = 4.5;
    /** Ticks a bot may hold a cell without breaking it before the cell is given up. */
    private static final int CLAIM_TICKS = 400;

    /** One team's dig. */
    public static final class Job {
        public final String teamName;
        final class_3218 level;
        final BiPredicate<class_3218, class_2338> filter;
        /** Cells still to dig, and those given up. */
        final Set<class_2338> cells = new LinkedHashSet<>();
        final Set<class_2338> skipped = new HashSet<>();
        /** Each bot's cell, the ticks it has held it, and the bots holding attack. */
        final Map<String, class_2338> claims = new HashMap<>();
        final Map<String, Integer> claimTicks = new HashMap<>();
        final Set<String> digging = new HashSet<>();

        Job(String teamName, class_3218 level, BiPredicate<class_3218, class_2338> filter) {
            this.teamName = teamName;
            this.level = level;
            this.filter = filter;
        }
    }

    private static final Map<String, Job> BY_TEAM = new HashMap<>();

    private static String key(String s) { return s.toLowerCase(Locale.ROOT); }

    /**
     * Starts digging every cell of min..max (inclusive corners) that passes the filter, replacing
     * the team's earlier dig; null when no cell passes.
     */
    public static Job startFiltered(String teamName, class_3218 level, class_2338 min, class_2338 max,
                                    BiPredicate<class_3218, class_2338> filter) {
        stop(teamName);
        Job job = new Job(teamName, level, filter);
        for (class_2338 p : class_2338.method_10097(min, max)) {
            if (filter.test(level, p)) job.cells.add(p.method_10062());
        }
        if (job.cells.isEmpty()) return null;
        BY_TEAM.put(key(teamName), job);
        return job;
    }

    /** The team's running dig, or null. */
    public static Job get(String teamName) { return BY_TEAM.get(key(teamName)); }

    /** Ends the team's dig and lets go of its bots; false when it had none. */
    public static boolean stop(String teamName) {
        Job job = BY_TEAM.remove(key(teamName));
        if (job == null) return false;
        release(job);
        return true;
    }

    public static void clear() { BY_TEAM.clear(); }

    private static void release(Job job) {
        MinecraftServer server = job.level.method_8503();
        for (String who : job.claims.keySet()) {
            BotCommands.stopMining(server, who);
            BotCommands.stopMoving(server, who);
        }
    }

    /** Forgets dug cells and ends the digs with nothing left to do. */
    public static void serverTick(MinecraftServer server) {
        if (BY_TEAM.isEmpty()) return;
        for (Job job : new ArrayList<>(BY_TEAM.values())) {
            job.cells.removeIf(p -> !job.filter.test(job.level, p));
            // Cells held by bots that are gone go back to the others.
            Set<String> here = new HashSet<>();
            TeamManager.BotTeam team = TeamManager.get(job.teamName);
            if (team != null) {
                for (String n : team.getBotNames()) {
                    class_3222 b = server.method_3760().method_14566(n);
                    if (b != null && b.method_5805() && b.method_51469() == job.level) here.add(key(n));
                }
            }
            job.claims.keySet().retainAll(here);
            job.digging.retainAll(here);
            if (here.isEmpty() || job.skipped.containsAll(job.cells)) {
                BY_TEAM.remove(key(job.teamName));
                release(job);
            }
        }
    }

    /** Digs for one bot this tick; true while it has a cell to work on. */
    public static boolean tick(class_3222 bot, MinecraftServer server, Consumer<class_243> chase) {
        if (BY_TEAM.isEmpty()) return false;
        String name = bot.method_5820();
        TeamManager.BotTeam team = TeamManager.getTeamForBot(name);
        Job job = team == null ? null : BY_TEAM.get(key(team.getName()));
        if (job == null || bot.method_51469() != job.level) return false;
        String who = key(name);
        class_2338 cur = job.claims.get(who);
        if (cur != null && (!job.cells.contains(cur) || job.skipped.contains(cur) || !job.filter.test(job.level, cur))) {
            job.claims.remove(who);
            cur = null;
        }
        if (cur == null) {
            cur = nearest(bot, job, who);
            if (cur == null) {
                idle(server, job, who);
                return false;
            }
            job.claims.put(who, cur);
            job.claimTicks.put(who, 0);
        }
        if (job.claimTicks.merge(who, 1, Integer::sum) > CLAIM_TICKS) {
            job.skipped.add(cur);
            job.claims.remove(who);
            idle(server, job, who);
            return true;
        }
        class_243 at = class_243.method_24953(cur);
        if (bot.method_33571().method_1022(at) > REACH) {
            if (job.digging.remove(who)) BotCommands.stopMining(server, name);
            // Walks under the cell at its own height: a goal above would start a tower (walk's goto path).
            chase.accept(new class_243(cur.method_10263() + 0.5, bot.method_23318(), cur.method_10260() + 0.5));
            return true;
        }
        WebPlacer.lookAt(bot, cur);
        // What the held attack meets on the look ray: something else in the way that is also to be
        // dug is taken instead, even one given up before.
        class_239 hit = RayTrace.rayTrace(bot, 1, REACH, false);
        class_2338 seen = hit instanceof class_3965 b && hit.method_17783() == class_239.class_240.field_1332 ? b.method_17777() : null;
        if (seen != null && !seen.equals(cur) && job.cells.contains(seen) && !job.claims.containsValue(seen)) {
            job.skipped.remove(seen);
            job.claims.put(who, seen.method_10062());
            WebPlacer.lookAt(bot, seen);
        } else if (seen == null || !job.cells.contains(seen)) {
            // What is in the way is not to be dug: the bot goes round to an open side of its cell.
            if (job.digging.remove(who)) BotCommands.stopMining(server, name);
            chase.accept(openSide(bot, job, cur));
            return true;
        }
        BotCommands.stopMoving(server, name);
        if (job.digging.add(who)) {
            Internals.get().actionPack(bot).start(BotPlayerActionPack.ActionType.ATTACK, BotPlayerActionPack.Action.continuous());
        }
        return true;
    }

    private static void idle(MinecraftServer server, Job job, String who) {
        if (job.digging.remove(who)) BotCommands.stopMining(server, who);
    }

    /** The nearest spot beside the cell, at the bot's own height, that is open to stand in; else under the cell. */
    private static class_243 openSide(class_3222 bot, Job job, class_2338 cell) {
        class_243 best = new class_243(cell.method_10263() + 0.5, bot.method_23318(), cell.method_10260() + 0.5);
        double bestD = Double.MAX_VALUE;
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_243 p = new class_243(cell.method_10263() + d.method_10148() + 0.5, bot.method_23318(), cell.method_10260() + d.method_10165() + 0.5);
            if (!job.level.method_8320(class_2338.method_49638(p)).method_26215() || p.method_1025(bot.method_73189()) >= bestD) continue;
            best = p;
            bestD = p.method_1025(bot.method_73189());
        }
        return best;
    }

    /** The nearest cell to dig that no other bot holds and nobody gave up on. */
    private static class_2338 nearest(class_3222 bot, Job job, String who) {
        class_2338 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_2338 p : job.cells) {
            if (job.skipped.contains(p) || job.claims.containsValue(p)) continue;
            double d = bot.method_5649(p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }
}
