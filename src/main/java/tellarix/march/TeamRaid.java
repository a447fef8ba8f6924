/*
 * Runs team raids on a box-shaped zone as a state machine that advances once per server tick, plus
 * a per-bot action tick that does the phase's work. start scans the zone for built blocks, fixes
 * the floor height, collects the containers, replaces any earlier raid of the same team and lends
 * TNT, a flint and steel and pillar blocks to the team's online bots. serverTick then moves each
 * job through LOOT, TNT, LIGHT, BLAST, FIRE and MINE, while tick lets each bot act on the current
 * phase through claims kept in the shared Job maps. enter clears all per-bot bookkeeping on every
 * phase change, so each phase starts fresh. stop or finish removes the job and takes back what was
 * lent; the MINE phase hands digging to TeamMine and waits until that job is gone.
 */
package tellarix.march;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1541;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.bot.ai.ScaffoldController;
import tellarix.compat.McCompat;
import tellarix.i18n.VexText;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * A team raid on a zone. The team's bots are lent TNT, a flint and steel and pillar blocks, then loot every
 * container in the zone, place and light charges against the built blocks, set fire to what burns, and finally
 * hand the rest to {@link TeamMine}.
 * <p>
 * Per-bot state is keyed by lower-cased bot name, jobs by lower-cased team name.
 * </p>
 */
public final class TeamRaid {

    /** Zone size limit, in blocks. */
    public static final int MAX_BLOCKS = 262144;

    /** How far a bot's eye may be from the point it uses an item on. */
    private static final double REACH = 4.5;
    /** Ticks without getting closer before a bot gives up its claim. */
    private static final int CLAIM_TICKS = 300;
    /** Ticks a container stays open before it is emptied. */
    private static final int OPEN_TICKS = 8;
    /** Minimum squared distance between two planned charges. */
    private static final int SPACING_SQ = 16;
    /**
     * Upper bound on spots planned per wave; planSpots also caps the count at the TNT the active
     * bots carry.
     */
    private static final int MAX_SPOTS = 400;
    /** Ticks without primed TNT in the zone before a blast counts as over. */
    private static final int QUIET_TICKS = 40;
    /**
     * Lighting rounds allowed per wave; once a wave reaches this, BLAST primes any standing
     * charges itself through fuse instead of starting another round.
     */
    private static final int MAX_ROUNDS = 2;
    /**
     * Wave limit checked in BLAST as waves < MAX_WAVES; every entry into TNT counts as a wave,
     * including the extra topple pass from MINE.
     */
    private static final int MAX_WAVES = 4;
    /** Height of the band above the floor that is mined at the end. */
    private static final int REACH_UP = 5;
    /**
     * lend hands each bot MAX_PILLAR * 8 pillar blocks, which is 24.
     */
    private static final int MAX_PILLAR = 3;
    /** Height of the band above the floor where charges are planned. */
    private static final int TNT_UP = 8;
    /** Fewest built blocks around a spot for it to be worth a charge. */
    private static final int MIN_MASS = 6;
    /**
     * A bot that finds nothing to burn, or has no flint and steel, has its count set straight to
     * this value, which marks it done for FIRE.
     */
    private static final int FIRES_PER_BOT = 3;
    /** How far outside the zone a bot walks to be clear of it. */
    private static final int CLEAR = 9;

    /** The phases a raid runs through, in order. */
    public enum Phase {
        /** Empty the containers in the zone. */
        LOOT,
        /** Place charges at the planned spots. */
        TNT,
        /** Light the placed charges. */
        LIGHT,
        /** Wait for the explosions to finish. */
        BLAST,
        /** Set flammable built blocks on fire. */
        FIRE,
        /** Mine what is left with {@link TeamMine}. */
        MINE
    }

    /** One raid job, keyed by the lower-cased team name. */
    public static final class Job {
        /** The team doing the raid. */
        public final String teamName;
        /**
         * Bots in any other world are ignored by tick and activeBots.
         */
        final class_3218 level;
        /** The raided zone, min and max corners. */
        public final class_2338 min, max;
        /**
         * May be null; defender checks for that before comparing.
         */
        final UUID requester;

        /**
         * Changed only through enter, which also resets the per-phase bookkeeping.
         */
        public Phase phase = Phase.LOOT;
        /** One above the lowest built block found when the raid started. */
        int ruinY;
        /** Containers left to open. */
        final Set<class_2338> containers = new LinkedHashSet<>();
        /** The planned charge positions of the current wave. */
        final List<class_2338> spots = new ArrayList<>();
        /** Charges placed and still standing. */
        final Set<class_2338> placed = new LinkedHashSet<>();
        /** Spots given up on (nothing to place against, or unreachable), and flammables already tried. */
        final Set<class_2338> skipped = new HashSet<>();
        /** Each bot's current target, so two bots never take the same one. */
        final Map<String, class_2338> claims = new HashMap<>();
        /** Ticks counted against each bot's current claim. */
        final Map<String, Integer> claimTicks = new HashMap<>();
        /** The closest each bot has come to its current claim. */
        final Map<String, Double> closest = new HashMap<>();
        /** Bots standing at their charge, waiting for the signal to light. */
        final Set<String> ready = new HashSet<>();
        /** Bots that are done lighting this round. */
        final Set<String> lit = new HashSet<>();
        /** The TNT each bot was lent, to take back when the job ends. */
        final Map<String, Integer> lentTnt = new HashMap<>();
        /** Bots that were lent a flint and steel. */
        final Set<String> lentFlint = new HashSet<>();

        /** The pillar blocks each bot was lent, to take back when the job ends. */
        final Map<String, Integer> lentBlocks = new HashMap<>();
        /** The block each climbing bot jumped from. */
        final Map<String, class_2338> support = new HashMap<>();
        /** Fire attempts each bot has made. */
        final Map<String, Integer> fires = new HashMap<>();
        /** Ticks each bot has had its current container open. */
        final Map<String, Integer> opened = new HashMap<>();
        /** Every bot is in place: light the charges. */
        boolean lightNow;
        /** The extra TNT pass against blocks standing above the mined band has been tried. */
        boolean topple;
        /** Ticks since the phase began. */
        int phaseTicks;
        /** Ticks the zone has had no primed TNT. */
        int quiet;
        /** Lighting rounds in the current wave. */
        int rounds;
        /** TNT waves run so far. */
        int waves;
        /** {@link #tntLit} when the current round began. */
        int litBefore;

        /** Items looted so far. */
        public int looted;
        /** Containers that gave up items. */
        public int emptied;
        /** TNT blocks placed so far. */
        public int tntPlaced;

        /** Charges lit so far. */
        public int tntLit;

        /** Fires started so far. */
        public int fireSet;
        /** The mining job, once it has started. */
        TeamMine.Job dig;
        /** The built blocks found when the raid started. */
        int built;

        /**
         * Corners are normalised per axis, so a = (10, 64, -5) and b = (2, 70, 3) give min (2, 64,
         * -5) and max (10, 70, 3) whatever order the caller passes them in.
         */
        Job(String teamName, class_3218 level, class_2338 a, class_2338 b, UUID requester) {
            this.teamName = teamName;
            this.level = level;
            this.min = new class_2338(Math.min(a.method_10263(), b.method_10263()), Math.min(a.method_10264(), b.method_10264()), Math.min(a.method_10260(), b.method_10260()));
            this.max = new class_2338(Math.max(a.method_10263(), b.method_10263()), Math.max(a.method_10264(), b.method_10264()), Math.max(a.method_10260(), b.method_10260()));
            this.requester = requester;
        }

        /**
         * Both corners are inclusive.
         */
        boolean contains(class_2338 p) {
            return p.method_10263() >= min.method_10263() && p.method_10263() <= max.method_10263()
                    && p.method_10264() >= min.method_10264() && p.method_10264() <= max.method_10264()
                    && p.method_10260() >= min.method_10260() && p.method_10260() <= max.method_10260();
        }

        /** The zone as a box. */
        class_238 box() {
            // Adds one on the max side so the box covers the whole max-corner block, not just its
            // lower face.
            return new class_238(min.method_10263(), min.method_10264(), min.method_10260(), max.method_10263() + 1, max.method_10264() + 1, max.method_10260() + 1);
        }

        /**
         * The built blocks gone since the raid started, re-read from the world: {@link #built} minus those still
         * standing.
         */
        public int mined() {
            // Walks every cell of the zone again, so its cost grows with the zone's volume; it
            // runs once, when the raid finishes.
            int left = 0;
            class_2338.class_2339 m = new class_2338.class_2339();
            for (int y = min.method_10264(); y <= max.method_10264(); y++) {
                for (int x = min.method_10263(); x <= max.method_10263(); x++) {
                    for (int z = min.method_10260(); z <= max.method_10260(); z++) {
                        if (isBuilt(level, m.method_10103(x, y, z))) left++;
                    }
                }
            }
            // Clamped at zero because blocks built after the start could leave more standing than
            // were counted.
            return Math.max(0, built - left);
        }
    }

    /**
     * Concurrent map; serverTick iterates over a snapshot, because finish and stop remove entries
     * while the loop runs.
     */
    private static final Map<String, Job> BY_TEAM = new ConcurrentHashMap<>();

    private TeamRaid() {}

    /**
     * Locale.ROOT keeps the lower-casing independent of the server's default locale, so every key
     * is built the same way.
     */
    private static String key(String s) { return s.toLowerCase(Locale.ROOT); }

    public static Job get(String teamName) { return BY_TEAM.get(key(teamName)); }

    /**
     * Checks the empty map first, so bots skip the team lookup on every tick while no raid is
     * running.
     */
    private static Job forBot(String botName) {
        if (BY_TEAM.isEmpty()) return null;
        TeamManager.BotTeam t = TeamManager.getTeamForBot(botName);
        return t == null ? null : BY_TEAM.get(key(t.getName()));
    }

    /**
     * Start a raid of {@code a}..{@code b} by {@code teamName} and lend {@code tntPerBot} charges to each of the
     * team's online bots. Returns the built blocks found, or 0 when there is nothing built in the zone.
     */
    public static int start(MinecraftServer server, String teamName, class_3218 level, class_2338 a, class_2338 b, UUID requester, int tntPerBot) {
        Job job = new Job(teamName, level, a, b, requester);
        int built = 0;
        // Stays at MAX_VALUE only when nothing is built, and that case returns before it is used.
        int lowest = Integer.MAX_VALUE;
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int y = job.min.method_10264(); y <= job.max.method_10264(); y++) {
            for (int x = job.min.method_10263(); x <= job.max.method_10263(); x++) {
                for (int z = job.min.method_10260(); z <= job.max.method_10260(); z++) {
                    if (isBuilt(level, m.method_10103(x, y, z))) {
                        built++;
                        lowest = Math.min(lowest, y);
                    }
                }
            }
        }
        // Returns before stop, so a raid of an empty zone leaves any raid the team is already
        // running untouched.
        if (built == 0) return 0;
        // One above the lowest built block: with the lowest at y = 63, ruinY is 64, mining later
        // covers y 65 to 69 and charges are planned from y 64 up to 72, each clamped to the zone.
        job.ruinY = lowest + 1;
        job.built = built;
        findContainers(job);
        // Ends the team's previous raid and hands its lent items back before the new job takes its
        // key; storing over it would drop the old lent counts for good.
        stop(server, teamName);
        BY_TEAM.put(key(teamName), job);

        // Only bots online right now are lent anything, and only they get lent counts recorded for
        // handBack.
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team != null) {
            for (String n : team.getBotNames()) {
                class_3222 bot = server.method_3760().method_14566(n);
                if (bot == null) continue;
                lend(job, bot, tntPerBot);
            }
        }
        // Nothing to loot: go straight to placing charges.
        if (job.containers.isEmpty()) enter(job, Phase.TNT);
        return built;
    }

    /** Stop a team's raid and take the lent items back. */
    public static Job stop(MinecraftServer server, String teamName) {
        // Removing first means a later finish for the same job finds nothing and neither hands
        // back nor reports twice.
        Job job = BY_TEAM.remove(key(teamName));
        if (job == null) return null;
        // Stops TeamMine only when its current job is this raid's own dig, so another mining job
        // of the team keeps running.
        if (job.dig != null && TeamMine.get(teamName) == job.dig) TeamMine.stop(teamName);
        handBack(server, job);
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team != null) {
            // Every team bot is told to stop mining, whether it was lent anything or not.
            for (String n : team.getBotNames()) BotCommands.stopMining(server, n);
        }
        return job;
    }

    /**
     * Drops all jobs without handing anything back.
     */
    public static void clear() { BY_TEAM.clear(); }

    /** Advance every job's phase. Called once per server tick. */
    public static void serverTick(MinecraftServer server) {
        if (BY_TEAM.isEmpty()) return;
        for (Job job : new ArrayList<>(BY_TEAM.values())) {
            job.phaseTicks++;
            // Once a second, while claims exist, claims and ready marks of bots no longer active
            // are dropped; claimTicks and closest are left alone because they are reset whenever a
            // new claim is made.
            if (job.phaseTicks % 20 == 0 && !job.claims.isEmpty()) {
                // Drop the claims of bots that are gone, so nothing waits for them.
                Set<String> alive = new HashSet<>();
                for (class_3222 b : activeBots(server, job)) alive.add(key(b.method_5820()));
                job.claims.keySet().retainAll(alive);
                job.ready.retainAll(alive);
            }
            switch (job.phase) {
                case LOOT -> {
                    // A container whose block entity is gone or replaced is dropped; the phase
                    // ends only when none are left and no bot still holds a claim, so a bot
                    // half-way through emptying one finishes it first.
                    job.containers.removeIf(p -> !(job.level.method_8321(p) instanceof class_1263));
                    if (job.containers.isEmpty() && job.claims.isEmpty()) enter(job, Phase.TNT);
                }
                case TNT -> {
                    // A spot is still open while it is neither placed nor skipped.
                    boolean left = false;
                    for (class_2338 s : job.spots) {
                        if (!job.placed.contains(s) && !job.skipped.contains(s)) { left = true; break; }
                    }
                    boolean tntLeft = false;
                    for (class_3222 b : activeBots(server, job)) {
                        if (count(b, class_1802.field_8626) > 0) { tntLeft = true; break; }
                    }
                    // The continue moves on to the next job: TNT lasts while open spots and TNT
                    // remain, or while any bot still holds a claim.
                    if ((left && tntLeft) || !job.claims.isEmpty()) continue; // work on
                    enter(job, Phase.LIGHT);
                }
                case LIGHT -> {
                    // Placed charges whose block no longer holds TNT are forgotten before
                    // readiness is judged.
                    job.placed.removeIf(p -> !job.level.method_8320(p).method_27852(class_2246.field_10375));
                    // Light only once every bot with a claim is ready at its charge and every other bot is
                    // clear of the zone.
                    boolean set = true;
                    // The zone grown by 8 blocks sideways and 4 up and down; a bot without a claim
                    // must stand outside it.
                    class_238 danger = job.box().method_1009(8, 4, 8);
                    for (class_3222 b : activeBots(server, job)) {
                        String k = key(b.method_5820());
                        // A bot with a claim must be ready at its charge, a bot without one must
                        // be outside the danger box; the first bot that is neither stops the
                        // lighting.
                        if (job.claims.containsKey(k) ? !job.ready.contains(k) : danger.method_1006(b.method_73189())) {
                            set = false;
                            break;
                        }
                    }
                    // After a while, bots that are still not at their charge lose their claims.
                    if (!job.lightNow && job.phaseTicks > 400) job.claims.keySet().retainAll(job.ready);
                    // The signal is given only while a claim remains, either when everyone is in
                    // place or after 560 ticks regardless; with no claims left it is never given.
                    if (!job.lightNow && !job.claims.isEmpty() && (set || job.phaseTicks > 560)) {
                        job.lightNow = true;
                        job.claims.keySet().retainAll(job.ready);
                    }
                    // LIGHT lasts while charges stand and: before the signal, for up to 400 ticks,
                    // or longer while claims remain; after the signal, until the lighting bots
                    // have given up their claims. Either way it ends at 860 ticks, and with no
                    // charges left it ends at once.
                    if (!job.placed.isEmpty() && (!job.lightNow || !job.claims.isEmpty())
                            && (job.lightNow || job.phaseTicks <= 400 || !job.claims.isEmpty()) && job.phaseTicks <= 860) continue;
                    enter(job, Phase.BLAST);
                }
                case BLAST -> {
                    // Looks for primed TNT in the zone grown by 6 blocks, so a charge pushed just
                    // outside still counts.
                    boolean primed = !job.level.method_18467(class_1541.class, job.box().method_1014(6)).isEmpty();
                    // Any primed charge resets the quiet count, so a blast is over only after 40
                    // ticks in a row without one.
                    job.quiet = primed ? 0 : job.quiet + 1;
                    if (job.quiet >= QUIET_TICKS) {
                        job.placed.removeIf(p -> !job.level.method_8320(p).method_27852(class_2246.field_10375));
                        // A round that lit nothing new, or the last round: prime the standing charges directly.
                        // Otherwise another lighting round for what is left.
                        if (!job.placed.isEmpty() && (job.tntLit == job.litBefore || job.rounds >= MAX_ROUNDS)) fuse(job);
                        else if (!job.placed.isEmpty()) enter(job, Phase.LIGHT);
                        // Another wave while the bots still carry TNT, up to the wave limit; then fire.
                        else if (job.waves < MAX_WAVES && anyTnt(server, job)) {
                            // Re-plans spots against what is left standing after the blasts.
                            enter(job, Phase.TNT);
                            // Planning found nowhere worth a charge: straight to fire, though the
                            // wave was already counted.
                            if (job.spots.isEmpty()) enter(job, Phase.FIRE);
                        } else enter(job, Phase.FIRE);
                    }
                }
                case FIRE -> {
                    // FIRE ends when no bot holds a claim and every active bot has made its
                    // FIRES_PER_BOT attempts, or after 600 ticks whatever the state.
                    boolean done = job.claims.isEmpty();
                    for (class_3222 b : activeBots(server, job)) {
                        if (job.fires.getOrDefault(key(b.method_5820()), 0) < FIRES_PER_BOT) { done = false; break; }
                    }
                    if (done || job.phaseTicks > 600) enter(job, Phase.MINE);
                }
                case MINE -> {
                    // A missing or different TeamMine job means the raid's own dig has ended or
                    // been replaced.
                    if (job.dig == null || TeamMine.get(job.teamName) != job.dig) {
                        // Mining is over. If built blocks still stand above the mined band, try one more TNT
                        // wave while there is TNT; otherwise finish.
                        if (!job.topple && hanging(job) && anyTnt(server, job)) {
                            // Set before enter, so the topple pass is tried at most once per raid.
                            job.topple = true;
                            enter(job, Phase.TNT);
                            // No spots for the topple pass: the raid finishes now rather than
                            // waiting in TNT.
                            if (job.spots.isEmpty()) finish(server, job);
                        } else finish(server, job);
                    }
                }
            }
        }
    }

    /** Debug logging, switched on by the {@code tellarix.raiddebug} system property. */
    private static final boolean DEBUG = Boolean.getBoolean("tellarix.raiddebug");

    /** Whether any built block stands above the band that the mining pass covers. */
    private static boolean hanging(Job job) {
        // Starts one row above the mined band: with ruinY 64 the band is y 65 to 69, so the scan
        // runs from y 70 to the zone's top.
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int y = job.ruinY + REACH_UP + 1; y <= job.max.method_10264(); y++) {
            for (int x = job.min.method_10263(); x <= job.max.method_10263(); x++) {
                for (int z = job.min.method_10260(); z <= job.max.method_10260(); z++) {
                    if (isBuilt(job.level, m.method_10103(x, y, z))) return true;
                }
            }
        }
        return false;
    }

    /**
     * Prime every placed charge still standing, without a bot: for the charges the bots could not reach or
     * light.
     */
    private static void fuse(Job job) {
        // Each standing charge's block is cleared and a primed charge spawned at the centre of its
        // cell, with no entity set as the one who lit it.
        int i = 0;
        for (class_2338 p : job.placed) {
            if (!job.level.method_8320(p).method_27852(class_2246.field_10375)) continue;
            job.level.method_8650(p, false);
            class_1541 t = new class_1541(job.level, p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5, null);
            // Staggered fuses, so the charges do not all go off on the same tick.
            t.method_6967(20 + 3 * i++);
            job.level.method_8649(t);
            job.level.method_8396(null, p, class_3417.field_15079, class_3419.field_15245, 1f, 1f);
        }
        // Every fused charge counts as lit, and litBefore follows, so the next quiet BLAST sees no
        // placed charges and goes on to the next wave or to fire.
        job.tntLit += i;
        job.litBefore = job.tntLit;
        job.placed.clear();
        job.quiet = 0;
        if (DEBUG) TellaRix.LOGGER.info("[RaidDBG] {} fused {} unreachable charge(s)", job.teamName, i);
    }

    /**
     * Whether {@code who} has spent longer than {@link #CLAIM_TICKS} without getting closer to {@code at}.
     */
    private static boolean stuck(Job job, String who, class_3222 bot, class_243 at) {
        // Measures from the bot's position, not its eye; progress means coming at least half a
        // block closer than the best so far, which resets the count.
        double d = bot.method_73189().method_1022(at);
        Double best = job.closest.get(who);
        if (best == null || d < best - 0.5) {
            job.closest.put(who, d);
            job.claimTicks.put(who, 0);
            return false;
        }
        // Moving from 10 to 9.7 blocks away is not progress, so the count still rises; after 300
        // such calls the bot is stuck.
        return job.claimTicks.merge(who, 1, Integer::sum) > CLAIM_TICKS;
    }

    /**
     * Every phase starts with no claims, readiness, lit marks, open lids, climbing supports,
     * signal or quiet count.
     */
    private static void enter(Job job, Phase p) {
        if (DEBUG) TellaRix.LOGGER.info("[RaidDBG] {} {} -> {} after {} ticks (wave {}, round {}, placed {}, spots {})",
                job.teamName, job.phase, p, job.phaseTicks, job.waves, job.rounds, job.placed.size(), job.spots.size());
        job.phase = p;
        job.phaseTicks = 0;
        job.claims.clear();
        job.claimTicks.clear();
        job.closest.clear();
        job.opened.clear();
        job.support.clear();
        job.ready.clear();
        job.lit.clear();
        job.lightNow = false;
        job.quiet = 0;
        switch (p) {
            // planSpots runs first and clears spots and skipped; rounds restart at zero for the
            // new wave.
            case TNT -> { planSpots(job); job.waves++; job.rounds = 0; }
            // litBefore snapshots the lit count, so BLAST can tell whether this round lit
            // anything.
            case LIGHT -> { job.rounds++; job.litBefore = job.tntLit; }
            case MINE -> {
                // The band is fixed at the ruinY value when mining starts, since the lambda reads
                // this local and not the field.
                int ruin = job.ruinY;
                // Mine the built blocks, and any leftover TNT, in the band just above the floor.
                job.dig = TeamMine.startFiltered(job.teamName, job.level, job.min, job.max,
                        (lv, pos) -> pos.method_10264() > ruin && pos.method_10264() <= ruin + REACH_UP
                                && (isBuilt(lv, pos) || lv.method_8320(pos).method_27852(class_2246.field_10375)));
            }
            default -> { }
        }
    }

    /**
     * A job already removed, by stop or an earlier finish, is not handed back or reported a second
     * time.
     */
    private static void finish(MinecraftServer server, Job job) {
        if (BY_TEAM.remove(key(job.teamName)) == null) return;
        handBack(server, job);
        // The § sequences colour the chat message; the log copy below strips each § with the
        // character after it.
        String msg = "[TellaRix] Team §e" + job.teamName + "§r raided the area: §e" + job.looted + "§r item(s) looted from §e"
                + job.emptied + "§r container(s), §e" + job.tntPlaced + "§r TNT set, §e" + job.fireSet + "§r fire(s), §e"
                + job.mined() + "§r of §e" + job.built + "§r built block(s) destroyed.";
        server.method_3760().method_43514(VexText.literal(msg), false);
        TellaRix.LOGGER.info(msg.replaceAll("§.", ""));
    }

    // -------------------------------------------------------------------------------------------------
    // Per-bot action
    // -------------------------------------------------------------------------------------------------

    /**
     * One action tick for a bot the raid is active for. Returns {@code true} when the raid owns the body this
     * tick, in which case the caller must not run its own movement on top.
     */
    public static boolean tick(class_3222 bot, MinecraftServer server, Consumer<class_243> chase) {
        if (BY_TEAM.isEmpty()) return false;
        String name = bot.method_5820();
        Job job = forBot(name);
        // Bots of a team without a raid, or in another world, keep their normal behaviour.
        if (job == null || bot.method_51469() != job.level) return false;

        // Recently in a fight: leave the bot to its other handlers.
        if (bot.method_6065() != null && bot.field_6012 - bot.method_6117() <= 40) return false;
        // Checks for defenders once every ten ticks per bot, offset by the name's hash so the
        // team's bots do not all scan on the same tick; a negative remainder never equals zero, so
        // it still fires once in ten.
        if ((bot.field_6012 + name.hashCode()) % 10 == 0) {
            class_3222 enemy = defender(bot, job);
            if (enemy != null) {
                BotManager.setAttackTarget(name, enemy.method_5820());
                return false; // let the fight handler take it from here
            }
        }

        String who = key(name);
        // Every phase handler returns true, so during a raid the bot's own movement is always
        // replaced; MINE leaves the answer to TeamMine.
        return switch (job.phase) {
            case LOOT -> loot(server, bot, job, who, chase);
            case TNT -> place(server, bot, job, who, chase);
            case LIGHT -> light(server, bot, job, who, chase);
            case BLAST -> clearOut(server, bot, job, chase);
            case FIRE -> fire(server, bot, job, who, chase);
            case MINE -> TeamMine.tick(bot, server, chase);
        };
    }

    /**
     * The nearest live, non-allied player other than the requester within 16 blocks of the zone, or null.
     */
    private static class_3222 defender(class_3222 bot, Job job) {
        // Only players within 16 blocks of the zone, on any side, are considered.
        class_238 area = job.box().method_1014(16);
        class_3222 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_3222 p : job.level.method_18456()) {
            if (p == bot || !p.method_5805() || p.method_7325() || p.method_68878()) continue;
            // The player who asked for the raid is never fought.
            if (job.requester != null && p.method_5667().equals(job.requester)) continue;
            if (!area.method_1006(p.method_73189()) || TeamManager.isAlliedWithBot(bot.method_5820(), p.method_5820())) continue;
            // Compares squared distances, which picks the same nearest player without a square
            // root.
            double d = p.method_5858(bot);
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    /** Collect the containers inside the zone from the block entities of the chunks it covers. */
    private static void findContainers(Job job) {
        // Chunk coordinates by arithmetic shift, which rounds down for negatives: x from -20 to 35
        // covers chunks -2 to 2.
        for (int cx = job.min.method_10263() >> 4; cx <= job.max.method_10263() >> 4; cx++) {
            for (int cz = job.min.method_10260() >> 4; cz <= job.max.method_10260() >> 4; cz++) {
                for (class_2586 be : job.level.method_8497(cx, cz).method_12214().values()) {
                    // A chunk's block entities can lie outside the zone, so each is checked
                    // against the box before it is kept.
                    if (be instanceof class_1263 && job.contains(be.method_11016())) {
                        job.containers.add(be.method_11016().method_10062());
                    }
                }
            }
        }
    }

    /** LOOT: walk to the nearest unclaimed container, open it, and move its contents into the bot. */
    private static boolean loot(MinecraftServer server, class_3222 bot, Job job, String who, Consumer<class_243> chase) {
        class_2338 cur = job.claims.get(who);
        if (cur == null) {
            cur = nearest(bot, job.containers, job, who);
            // No container left to claim: the bot heads out of the zone.
            if (cur == null) return clearOut(server, bot, job, chase);
            job.claims.put(who, cur);
            job.claimTicks.put(who, 0);
            job.closest.remove(who);
        }
        class_2586 be = job.level.method_8321(cur);
        // Acts only while the block still holds a container; otherwise the claim and the container
        // are dropped below.
        if (be instanceof class_1263 c && job.opened.getOrDefault(who, 0) <= OPEN_TICKS * 4) {
            class_243 at = class_243.method_24953(cur);
            // Reach is measured from the eye to the container's centre, within 4.5 blocks.
            if (bot.method_33571().method_1022(at) > REACH) {
                // A container the bot cannot get closer to is given up by the whole team, not just
                // this bot.
                if (stuck(job, who, bot, at)) { job.containers.remove(cur); job.claims.remove(who); job.opened.remove(who); return true; }
                chase.accept(at);
                return true;
            }
            BotCommands.stopMoving(server, bot.method_5820());
            lookAt(bot, at);
            // Open the lid first and wait a few ticks before emptying; close it afterwards.
            Integer opened = job.opened.get(who);
            // The tick the lid opens does nothing else; the counter starts at 0 on the next call.
            if (opened == null) {
                class_2680 s = job.level.method_8320(cur);
                job.level.method_8427(cur, s.method_26204(), 1, 1);
                job.level.method_8396(null, cur, class_3417.field_14982, class_3419.field_15245, 0.5f, 1f);
                McCompat.swing(bot, class_1268.field_5808);
                job.opened.put(who, 0);
                return true;
            }
            // The counter runs from 0 to 8, so the emptying tick comes nine calls after the lid
            // opened.
            if (opened < OPEN_TICKS) {
                job.opened.put(who, opened + 1);
                return true;
            }
            class_1661 inv = bot.method_31548();
            boolean took = false;
            // Each slot is copied, the copy offered to the bot's inventory, and what did not fit
            // written back: a stack of 64 with room for 40 moves 40 and leaves 24 in the
            // container.
            for (int i = 0; i < c.method_5439(); i++) {
                class_1799 st = c.method_5438(i);
                if (st.method_7960()) continue;
                class_1799 copy = st.method_7972();
                int before = copy.method_7947();
                inv.method_7394(copy);
                int moved = before - copy.method_7947();
                if (moved > 0) { job.looted += moved; took = true; }
                c.method_5447(i, copy.method_7960() ? class_1799.field_8037 : copy);
            }
            // Marks the container changed after its slots were rewritten.
            c.method_5431();
            // A container counts as emptied when it gave up at least one item, even if some stayed
            // behind.
            if (took) job.emptied++;
            class_2680 s = job.level.method_8320(cur);
            // Closes the lid and plays the closing sound, then frees the claim and the container.
            job.level.method_8427(cur, s.method_26204(), 1, 0);
            job.level.method_8396(null, cur, class_3417.field_14823, class_3419.field_15245, 0.5f, 1f);
            job.opened.remove(who);
            job.containers.remove(cur);
            job.claims.remove(who);
            return true;
        }
        // The block entity is gone or is no longer a container.
        job.containers.remove(cur);
        job.claims.remove(who);
        job.opened.remove(who);
        return true;
    }

    // -------------------------------------------------------------------------------------------------
    // TNT and flint lighting
    // -------------------------------------------------------------------------------------------------

    /**
     * Pick the charge spots: empty cells with something solid to place against, in the band from the floor up
     * {@link #TNT_UP}. Most built mass first, then lower, and no two charges closer than {@link #SPACING_SQ}
     * (squared); at most as many as the bots carry.
     */
    private static void planSpots(Job job) {
        // Candidates pair a position with its built mass, which drives the order.
        record Cand(class_2338 p, int score) { }
        List<Cand> cands = new ArrayList<>();
        class_2338.class_2339 m = new class_2338.class_2339();
        // The band runs from ruinY to ruinY + TNT_UP, clamped to the zone: with ruinY 64 and a
        // zone from y 60 to 70, y 64 to 70.
        int y0 = Math.max(job.min.method_10264(), job.ruinY);
        int y1 = Math.min(job.max.method_10264(), job.ruinY + TNT_UP);
        for (int y = y0; y <= y1; y++) {
            for (int x = job.min.method_10263(); x <= job.max.method_10263(); x++) {
                for (int z = job.min.method_10260(); z <= job.max.method_10260(); z++) {
                    m.method_10103(x, y, z);
                    // A spot must be an empty cell with something solid next to it to place
                    // against.
                    if (!job.level.method_8320(m).method_26215() || against(job, m) == null) continue;
                    int mass = mass(job, m);
                    // Spots with fewer than MIN_MASS built blocks around them are not worth a
                    // charge.
                    if (mass < MIN_MASS) continue;
                    cands.add(new Cand(m.method_10062(), mass));
                }
            }
        }
        // Highest mass first; among equal mass, the lower spot first.
        cands.sort(Comparator.<Cand>comparingInt(c -> -c.score()).thenComparingInt(c -> c.p().method_10264()));
        job.spots.clear();
        job.skipped.clear();
        // No more spots than the active bots' TNT, and never more than MAX_SPOTS.
        int cap = Math.min(MAX_SPOTS, tntCarried(job));
        for (Cand c : cands) {
            boolean far = true;
            for (class_2338 s : job.spots) {
                // Greedy spacing: a squared distance under 16 means closer than 4 blocks, so
                // (0,64,0) after (3,64,0) is dropped (9) but (4,64,0) is kept (16).
                if (s.method_10262(c.p()) < SPACING_SQ) { far = false; break; }
            }
            if (far) {
                job.spots.add(c.p());
                if (job.spots.size() >= cap) return;
            }
        }
    }

    /** The built blocks above the floor in the 5x5 column from one below to three above a spot. */
    private static int mass(Job job, class_2338 c) {
        // The 5 by 5 by 5 box around the spot holds up to 125 cells; rows at or below ruinY are
        // skipped, so a spot at ruinY counts only the three rows above it, up to 75.
        int n = 0;
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int dy = -1; dy <= 3; dy++) {
            int y = c.method_10264() + dy;
            if (y <= job.ruinY) continue;
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    if (isBuilt(job.level, m.method_10103(c.method_10263() + dx, y, c.method_10260() + dz))) n++;
                }
            }
        }
        return n;
    }

    /** The solid block a charge at {@code spot} is placed against: below, then the sides, then above. */
    private static class_2338 against(Job job, class_2338 spot) {
        // Below is tried first, then each side in turn, then above; the first solid one wins.
        class_2338 below = spot.method_10074();
        if (solid(job, below)) return below;
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 n = spot.method_10093(d);
            if (solid(job, n)) return n;
        }
        return solid(job, spot.method_10084()) ? spot.method_10084() : null;
    }

    /**
     * Solid here means a non-empty collision shape, not TNT, and no block entity, so charges are
     * never placed against containers or other charges.
     */
    private static boolean solid(Job job, class_2338 p) {
        class_2680 s = job.level.method_8320(p);
        return !s.method_26220(job.level, p).method_1110() && !s.method_27852(class_2246.field_10375) && job.level.method_8321(p) == null;
    }

    /**
     * Sums the TNT of the active bots only; offline or dead bots do not count.
     */
    private static int tntCarried(Job job) {
        MinecraftServer server = job.level.method_8503();
        int n = 0;
        for (class_3222 b : activeBots(server, job)) n += count(b, class_1802.field_8626);
        return n;
    }

    /** Whether any active bot still carries TNT. */
    private static boolean anyTnt(MinecraftServer server, Job job) {
        for (class_3222 b : activeBots(server, job)) if (count(b, class_1802.field_8626) > 0) return true;
        return false;
    }

    /**
     * Walk to a standing point beside the spot, on the floor below it; once there and still out of reach,
     * pillar up.
     */
    private static void reach(MinecraftServer server, class_3222 bot, Job job, String who, class_2338 spot, class_2350 away, Consumer<class_243> chase) {
        // For a horizontal face the bot stands beside the spot on that side; for up or down it
        // uses a fixed side instead, and floorUnder drops the point to the floor below.
        class_243 stand = floorUnder(job, away.method_10166().method_10179() ? spot.method_10093(away) : spot.method_10078());
        double dx = bot.method_23317() - stand.field_1352, dz = bot.method_23321() - stand.field_1350;
        // Within 0.8 blocks of the standing point counts as there.
        if (dx * dx + dz * dz > 0.8 * 0.8 && bot.method_24828() && job.support.get(who) == null) {
            chase.accept(stand);
            return;
        }
        // Climb at most three blocks above the standing point.
        if (bot.method_23318() - stand.field_1351 >= 2.99 || !stepUp(server, bot, job, who)) chase.accept(stand);
    }

    /**
     * Pillar up one block: jump, then place a block on the block jumped from. Blocks come from the bot's own
     * inventory. Returns false when there is no block to climb with.
     */
    private static boolean stepUp(MinecraftServer server, class_3222 bot, Job job, String who) {
        class_1661 inv = bot.method_31548();
        int slot = -1;
        // Takes the first pillar block found in the 36 main slots.
        for (int i = 0; i < 36 && slot < 0; i++) if (ScaffoldController.isPillarBlock(inv.method_5438(i))) slot = i;
        if (slot < 0) return false;
        // A block outside the hotbar is moved in first; a result outside slots 0 to 8 means the
        // move failed.
        slot = slot < 9 ? slot : InventoryUtils.moveToHotbarSafe(inv, slot);
        if (slot < 0 || slot > 8) return false;
        InventoryUtils.select(inv, slot);

        String name = bot.method_5820();
        BotCommands.stopMoving(server, name);
        BotCommands.setSprinting(server, name, false);
        // Looks straight down and keeps only 40% of the horizontal speed, so the jump goes
        // straight up over the support.
        bot.method_36457(90);
        class_243 v = bot.method_18798();
        bot.method_18800(v.field_1352 * 0.4, v.field_1351, v.field_1350 * 0.4);
        // On the ground: the block under the feet becomes the support, and the bot jumps.
        if (bot.method_24828()) {
            job.support.put(who, bot.method_24515().method_10074());
            BotCommands.jumpOnce(server, name);
            return true;
        }
        // Once the jump has cleared the support by two blocks, place a block on top of it.
        class_2338 sup = job.support.get(who);
        // With the support at y 63, the block goes into y 64 once the feet reach y 65, which is
        // the cell the bot jumped from.
        if (sup != null && bot.method_23318() >= sup.method_10264() + 2.0) {
            class_2338 at = sup.method_10084();
            // Placing only into a replaceable cell above a non-empty support; either way the
            // support is forgotten, so the next landing starts a new jump.
            if (job.level.method_8320(at).method_45474() && !job.level.method_8320(sup).method_26215()) {
                bot.field_13974.method_14262(bot, job.level, inv.method_5438(slot), class_1268.field_5808,
                        new class_3965(class_243.method_24953(sup).method_1031(0, 0.5, 0), class_2350.field_11036, sup, false));
                McCompat.swing(bot, class_1268.field_5808);
            }
            job.support.remove(who);
        }
        return true;
    }

    /** The standing point on the floor under {@code p}, looking at most seven blocks down. */
    private static class_243 floorUnder(Job job, class_2338 p) {
        class_2338 q = p;
        // Drops at most seven cells while the cell below is neither solid nor has a collision
        // shape.
        for (int i = 0; i < 7 && !solid(job, q.method_10074()) && job.level.method_8320(q.method_10074()).method_26220(job.level, q.method_10074()).method_1110(); i++) {
            q = q.method_10074();
        }
        return class_243.method_24955(q);
    }

    /** TNT: walk to the nearest open spot and place a charge against its solid neighbour. */
    private static boolean place(MinecraftServer server, class_3222 bot, Job job, String who, Consumer<class_243> chase) {
        // The claimed spot is no longer open: count it if a charge stands there, otherwise give it up.
        class_2338 cur = job.claims.get(who);
        // The claimed cell is not empty any more or already counted as a charge.
        if (cur != null && (job.placed.contains(cur) || !job.level.method_8320(cur).method_26215())) {
            // A charge there is counted once, since the set add fails on repeats; anything else
            // filling the cell makes it a skipped spot.
            if (job.level.method_8320(cur).method_27852(class_2246.field_10375)) { if (job.placed.add(cur)) job.tntPlaced++; }
            else if (!job.placed.contains(cur)) job.skipped.add(cur);
            job.claims.remove(who);
            cur = null;
        }
        if (cur == null) {
            // A bot with no TNT takes no new spot and leaves the zone.
            if (count(bot, class_1802.field_8626) == 0) return clearOut(server, bot, job, chase);
            List<class_2338> open = new ArrayList<>();
            for (class_2338 s : job.spots) if (!job.placed.contains(s) && !job.skipped.contains(s)) open.add(s);
            cur = nearest(bot, open, job, who);
            if (cur == null) return clearOut(server, bot, job, chase);
            job.claims.put(who, cur);
            job.claimTicks.put(who, 0);
            job.closest.remove(who);
        }
        // Checked on every tick, in reach or not, so a spot held for 300 ticks without progress is
        // skipped for the whole team.
        if (stuck(job, who, bot, class_243.method_24953(cur))) {
            job.skipped.add(cur);
            job.claims.remove(who);
            return true;
        }
        class_2338 on = against(job, cur);
        // The block to place against has gone since planning.
        if (on == null) {
            job.skipped.add(cur);
            job.claims.remove(who);
            return true;
        }
        class_2350 face = class_2350.field_11036;
        // The face of the solid block that points at the spot; it stays up when none matches.
        for (class_2350 d : class_2350.values()) if (on.method_10093(d).equals(cur)) face = d;
        // Aims at the centre of that face: a block at (5,63,5) with the face up gives (5.5, 64.0,
        // 5.5).
        class_243 aim = class_243.method_24953(on).method_1031(face.method_10148() * 0.5, face.method_10164() * 0.5, face.method_10165() * 0.5);
        if (bot.method_33571().method_1022(aim) > REACH) {
            reach(server, bot, job, who, cur, face, chase);
            return true;
        }
        // The bot's own hitbox overlaps the spot's cell, so it steps 1.5 blocks aside first.
        if (bot.method_5829().method_994(new class_238(cur))) {
            chase.accept(class_243.method_24953(cur).method_1031(1.5, 0, 0)); // step clear so the hitbox cannot block the click
            return true;
        }
        // The TNT could not be put into the hotbar, so the bot gives up and leaves.
        if (!hold(bot, class_1802.field_8626)) return clearOut(server, bot, job, chase);
        BotCommands.stopMoving(server, bot.method_5820());
        lookAt(bot, aim);
        bot.method_5660(true); // sneak, so the click does not use the block it is aimed at
        bot.field_13974.method_14262(bot, job.level, bot.method_6047(), class_1268.field_5808,
                new class_3965(aim, face, on, false));
        bot.method_5660(false);
        McCompat.swing(bot, class_1268.field_5808);
        // Counted only when the block is really there.
        if (job.level.method_8320(cur).method_27852(class_2246.field_10375)) { job.placed.add(cur); job.tntPlaced++; job.claims.remove(who); }
        return true;
    }

    /**
     * LIGHT: walk to a placed charge, wait there until every bot is ready, then light it with a flint and steel.
     */
    private static boolean light(MinecraftServer server, class_3222 bot, Job job, String who, Consumer<class_243> chase) {
        // A bot marked lit has finished this round, lit or not, and stays out of the zone.
        if (job.lit.contains(who)) return clearOut(server, bot, job, chase); // done this round
        class_2338 cur = job.claims.get(who);
        // The charge is gone, blown up or lit by another bot, so this bot is done for the round.
        if (cur != null && !job.level.method_8320(cur).method_27852(class_2246.field_10375)) {
            // The claimed charge is gone already.
            job.claims.remove(who);
            job.ready.remove(who);
            job.lit.add(who);
            return clearOut(server, bot, job, chase);
        }
        if (cur == null) {
            // No new claims once lighting has begun or the ready wait is over.
            if (job.lightNow || job.phaseTicks > 400) return clearOut(server, bot, job, chase);
            // Charges are shared out through claims, so two bots never walk to the same one.
            cur = nearest(bot, job.placed, job, who);
            if (cur == null) return clearOut(server, bot, job, chase);
            job.claims.put(who, cur);
            job.claimTicks.put(who, 0);
            job.closest.remove(who);
        }
        class_243 at = class_243.method_24953(cur);
        if (bot.method_33571().method_1022(at) > REACH) {
            // An unreachable charge ends this bot's round; the charge stays placed for another
            // round or the fuse pass.
            if (stuck(job, who, bot, at)) { // an unreachable charge is left to the others or to the fuse pass
                job.claims.remove(who);
                job.lit.add(who);
                return true;
            }
            // The standing point is on one fixed side of the charge.
            reach(server, bot, job, who, cur, class_2350.field_11043, chase);
            return true;
        }
        BotCommands.stopMoving(server, bot.method_5820());
        lookAt(bot, at);
        // In place: wait for the signal to light.
        job.ready.add(who);
        // Until serverTick gives the signal, the bot holds its place and its ready mark.
        if (!job.lightNow) return true;
        // No flint and steel in the hotbar: the bot stops lighting for this round.
        if (!hold(bot, class_1802.field_8884)) {
            job.claims.remove(who);
            job.lit.add(who);
            return true;
        }
        bot.field_13974.method_14262(bot, job.level, bot.method_6047(), class_1268.field_5808,
                new class_3965(at, class_2350.field_11036, cur, false));
        McCompat.swing(bot, class_1268.field_5808);
        // Counted as lit only when the charge has gone.
        if (!job.level.method_8320(cur).method_27852(class_2246.field_10375)) job.tntLit++;
        // The claim is freed whether or not the charge caught, so LIGHT can end once every
        // lighting bot is through.
        job.claims.remove(who);
        job.ready.remove(who);
        job.lit.add(who);
        return true;
    }

    /**
     * Sprint out of the zone by its nearest side and stop once {@link #CLEAR} blocks outside it.
     */
    private static boolean clearOut(MinecraftServer server, class_3222 bot, Job job, Consumer<class_243> chase) {
        // Distances to each side, negative once the bot is past it; being nine blocks past any
        // side means it is clear, so it stops there.
        double x = bot.method_23317(), z = bot.method_23321();
        double toW = x - job.min.method_10263(), toE = job.max.method_10263() + 1 - x;
        double toN = z - job.min.method_10260(), toS = job.max.method_10260() + 1 - z;
        if (toW <= -CLEAR || toE <= -CLEAR || toN <= -CLEAR || toS <= -CLEAR) {
            BotCommands.stopMoving(server, bot.method_5820());
            bot.method_5728(false);
            return true;
        }
        double gx = x, gz = z;
        // Heads out by the nearest side: in a zone from x 0 to 20, a bot at x 3 walks to x -10.5,
        // and one at x 18 to x 31.5, the same 10.5 beyond the far edge at x 21.
        double least = Math.min(Math.min(toW, toE), Math.min(toN, toS));
        if (least == toW) gx = job.min.method_10263() - CLEAR - 1.5;
        else if (least == toE) gx = job.max.method_10263() + CLEAR + 2.5;
        else if (least == toN) gz = job.min.method_10260() - CLEAR - 1.5;
        else gz = job.max.method_10260() + CLEAR + 2.5;
        // Uses the height of the world's surface at the goal column, so the goal is not inside the
        // ground.
        int gy = job.level.method_8624(class_2902.class_2903.field_13203,
                (int) Math.floor(gx), (int) Math.floor(gz));
        bot.method_5728(true);
        chase.accept(new class_243(gx, gy, gz));
        return true;
    }

    /**
     * FIRE: set fire on top of flammable built blocks near the floor with a flint and steel. Each attempt counts,
     * whether a fire started or not, and a tried block is not tried again.
     */
    private static boolean fire(MinecraftServer server, class_3222 bot, Job job, String who, Consumer<class_243> chase) {
        // Each bot makes up to FIRES_PER_BOT attempts, one claimed block at a time.
        class_2338 cur = job.claims.get(who);
        int done = job.fires.getOrDefault(who, 0);
        if (cur == null) {
            // No new targets after 300 ticks, so FIRE can run out before its 600-tick limit.
            if (done >= FIRES_PER_BOT || job.phaseTicks > 300) return clearOut(server, bot, job, chase);
            cur = flammableNear(bot, job, who);
            if (cur == null) {
                job.fires.put(who, FIRES_PER_BOT); // nothing to burn here at all
                return clearOut(server, bot, job, chase);
            }
            job.claims.put(who, cur);
            job.claimTicks.put(who, 0);
            job.closest.remove(who);
        }
        // Give up on the block after too long, or when the space above it is no longer free.
        if (job.claimTicks.merge(who, 1, Integer::sum) > 150 || !job.level.method_8320(cur.method_10084()).method_26215()) {
            job.skipped.add(cur);
            job.claims.remove(who);
            job.fires.put(who, done + 1);
            return true;
        }
        // Aims at the middle of the block's top face, where the fire should go.
        class_243 aim = class_243.method_24953(cur).method_1031(0, 0.5, 0);
        if (bot.method_33571().method_1022(aim) > REACH) {
            // Walks towards the cell above the block, where the fire is set.
            chase.accept(class_243.method_24953(cur.method_10084()));
            return true;
        }
        if (!hold(bot, class_1802.field_8884)) {
            // Without a flint and steel the bot is marked done for FIRE.
            job.fires.put(who, FIRES_PER_BOT);
            job.claims.remove(who);
            return true;
        }
        BotCommands.stopMoving(server, bot.method_5820());
        lookAt(bot, aim);
        bot.field_13974.method_14262(bot, job.level, bot.method_6047(), class_1268.field_5808,
                new class_3965(aim, class_2350.field_11036, cur, false));
        McCompat.swing(bot, class_1268.field_5808);
        // Counted only when the fire is really there.
        if (job.level.method_8320(cur.method_10084()).method_27852(class_2246.field_10036)) job.fireSet++;
        if (DEBUG) TellaRix.LOGGER.info("[RaidDBG] {} fire at {} -> {}", bot.method_5820(), cur.method_10084(), job.level.method_8320(cur.method_10084()));
        // Tried blocks are skipped from now on, whatever the result.
        job.skipped.add(cur);
        job.claims.remove(who);
        job.fires.put(who, done + 1);
        return true;
    }

    /** The nearest untried, unclaimed flammable built block with air above it, below the mined band's top. */
    private static class_2338 flammableNear(class_3222 bot, Job job, String who) {
        // Searches from the zone floor up to ruinY + REACH_UP - 1: with ruinY 64, up to y 68.
        class_2338 best = null;
        double bestD = Double.MAX_VALUE;
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int y = job.min.method_10264(); y <= Math.min(job.max.method_10264(), job.ruinY + REACH_UP - 1); y++) {
            for (int x = job.min.method_10263(); x <= job.max.method_10263(); x++) {
                for (int z = job.min.method_10260(); z <= job.max.method_10260(); z++) {
                    m.method_10103(x, y, z);
                    if (job.skipped.contains(m)) continue;
                    class_2680 s = job.level.method_8320(m);
                    if (!s.method_50011() || !isBuilt(job.level, m)) continue;
                    // The cell above must be empty to hold the fire, and another bot's target is
                    // left to that bot.
                    if (!job.level.method_8320(m.method_10084()).method_26215() || claimedByOther(job, m, who)) continue;
                    double d = bot.method_5649(x + 0.5, y + 0.5, z + 0.5);
                    if (d < bestD) { bestD = d; best = m.method_10062(); }
                }
            }
        }
        return best;
    }

    // -------------------------------------------------------------------------------------------------
    // Structure detection
    // -------------------------------------------------------------------------------------------------

    /**
     * Whether a block counts as built: not air, fluid, TNT or fire, breakable, not replaceable, not an
     * excluded tag or block, and not an ore.
     */
    public static boolean isBuilt(class_3218 level, class_2338 p) {
        // Used by the start scan, mass, hanging, mined, fire targets and the mining filter, so
        // changing it moves all of them together.
        class_2680 s = level.method_8320(p);
        if (s.method_26215() || !s.method_26227().method_15769()) return false;
        if (s.method_27852(class_2246.field_10375) || s.method_27852(class_2246.field_10036)) return false;
        // A negative value here marks blocks that cannot be broken.
        if (s.method_26214(level, p) < 0f) return false;
        if (s.method_45474()) return false;
        if (s.method_26220(level, p).method_1110() && s.method_26214(level, p) == 0f && s.method_26213() == 0) return false;
        if (s.method_26164(class_3481.field_25806) || s.method_26164(class_3481.field_25807)
                || s.method_26164(class_3481.field_29822) || s.method_26164(class_3481.field_15466)
                || s.method_26164(class_3481.field_15503) || s.method_26164(class_3481.field_15467)
                || s.method_26164(class_3481.field_29823) || s.method_27852(class_2246.field_10255)
                || s.method_27852(class_2246.field_10460) || s.method_27852(class_2246.field_9987)
                || s.method_27852(class_2246.field_10362)) {
            return false;
        }
        // Decides by the block's registry path: "iron_ore" or "ancient_debris" never count as
        // built.
        String path = class_7923.field_41175.method_10221(s.method_26204()).method_12832();
        return !path.endsWith("_ore") && !path.equals("ancient_debris");
    }

    /**
     * Alive team bots in the raid's world; an empty list when the team no longer exists.
     */
    private static List<class_3222> activeBots(MinecraftServer server, Job job) {
        List<class_3222> out = new ArrayList<>();
        TeamManager.BotTeam team = TeamManager.get(job.teamName);
        if (team == null) return out;
        for (String n : team.getBotNames()) {
            class_3222 p = server.method_3760().method_14566(n);
            if (p != null && p.method_5805() && p.method_51469() == job.level) out.add(p);
        }
        return out;
    }

    /**
     * Picks by squared distance to each cell's centre, skipping cells other bots have claimed; on
     * a tie the first in iteration order wins.
     */
    private static class_2338 nearest(class_3222 bot, Collection<class_2338> from, Job job, String who) {
        class_2338 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_2338 p : from) {
            if (claimedByOther(job, p, who)) continue;
            double d = bot.method_5649(p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5);
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    /**
     * A bot's own claim never blocks it; the check runs through every claim each time.
     */
    private static boolean claimedByOther(Job job, class_2338 p, String who) {
        for (Map.Entry<String, class_2338> e : job.claims.entrySet()) {
            if (!e.getKey().equals(who) && e.getValue().equals(p)) return true;
        }
        return false;
    }

    // -------------------------------------------------------------------------------------------------
    // Charges in and out
    // -------------------------------------------------------------------------------------------------

    /**
     * Put {@code tnt} charges, a flint and steel if the bot has none, and a stack of pillar blocks into the bot's
     * inventory, remembering what fitted.
     */
    private static void lend(Job job, class_3222 bot, int tnt) {
        String who = key(bot.method_5820());
        class_1661 inv = bot.method_31548();
        int given = 0;
        // Gives in stacks of 64: 100 TNT goes in as 64 and then 36; a stack that does not fit
        // whole ends the loop.
        while (given < tnt) {
            class_1799 st = new class_1799(class_1802.field_8626, Math.min(64, tnt - given));
            int n = st.method_7947();
            inv.method_7394(st);
            given += n - st.method_7947();
            if (!st.method_7960()) break; // inventory full: take what fits
        }
        // Records only what really went in, so handBack takes back no more than was given.
        job.lentTnt.put(who, given);
        // A flint and steel is lent only to a bot without one, and counted as lent only if it
        // fitted.
        if (count(bot, class_1802.field_8884) == 0 && inv.method_7394(new class_1799(class_1802.field_8884))) {
            job.lentFlint.add(who);
        }
        class_1799 blocks = new class_1799(class_1802.field_20412, MAX_PILLAR * 8);
        inv.method_7394(blocks);
        // Records how many of the 24 pillar blocks fitted.
        job.lentBlocks.put(who, MAX_PILLAR * 8 - blocks.method_7947());
    }

    /** Take back what was lent, as far as the bots still carry it. */
    private static void handBack(MinecraftServer server, Job job) {
        if (server == null) return;
        // Takes back at most what each bot still carries, so a bot that used some TNT just loses
        // what is left.
        for (Map.Entry<String, Integer> e : job.lentTnt.entrySet()) {
            class_3222 bot = server.method_3760().method_14566(e.getKey());
            if (bot != null) take(bot, class_1802.field_8626, e.getValue());
        }
        for (String n : job.lentFlint) {
            class_3222 bot = server.method_3760().method_14566(n);
            if (bot != null) take(bot, class_1802.field_8884, 1);
        }
        for (Map.Entry<String, Integer> e : job.lentBlocks.entrySet()) {
            class_3222 bot = server.method_3760().method_14566(e.getKey());
            if (bot != null) take(bot, class_1802.field_20412, e.getValue());
        }
        job.lentTnt.clear();
        job.lentFlint.clear();
        job.lentBlocks.clear();
    }

    private static void take(class_3222 bot, class_1792 item, int n) {
        class_1661 inv = bot.method_31548();
        // Takes from the first matching slots on, across the whole inventory, until the count is
        // met.
        for (int i = 0; i < inv.method_5439() && n > 0; i++) {
            class_1799 st = inv.method_5438(i);
            if (!st.method_31574(item)) continue;
            int k = Math.min(n, st.method_7947());
            st.method_7934(k);
            n -= k;
            if (st.method_7960()) inv.method_5447(i, class_1799.field_8037);
        }
    }

    private static int count(class_3222 bot, class_1792 item) {
        class_1661 inv = bot.method_31548();
        int n = 0;
        // Counts only the 36 main slots, the same ones hold and stepUp search.
        for (int i = 0; i < 36; i++) if (inv.method_5438(i).method_31574(item)) n += inv.method_5438(i).method_7947();
        return n;
    }

    /** Get an item into the hotbar and select it; the bot will not use anything it is not holding. */
    private static boolean hold(class_3222 bot, class_1792 item) {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            if (!inv.method_5438(i).method_31574(item)) continue;
            int slot = i < 9 ? i : InventoryUtils.moveToHotbarSafe(inv, i);
            // Fails when the item is not really in the hotbar slot after the move.
            if (slot < 0 || slot > 8 || !inv.method_5438(slot).method_31574(item)) return false;
            InventoryUtils.select(inv, slot);
            return true;
        }
        return false;
    }

    private static void lookAt(class_3222 bot, class_243 at) {
        class_243 eye = bot.method_33571();
        double dx = at.field_1352 - eye.field_1352, dy = at.field_1351 - eye.field_1351, dz = at.field_1350 - eye.field_1350;
        // Yaw from the horizontal offset; pitch is the negative of the elevation angle, so a
        // target straight above gives -90 and one straight below 90.
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        // Copies the yaw into field_6241 as well, so both angles point the same way.
        bot.field_6241 = bot.method_36454();
    }
}
