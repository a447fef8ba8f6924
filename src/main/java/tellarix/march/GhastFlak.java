/*
 * Makes team bots on foot shoot at mounts that carry enemy players. serverTick rebuilds RIDDEN and
 * the active flag every tick and prunes TRACK and TARGET every 20 ticks, and tickBot relies on
 * that list. Per bot, tickBot keeps or rescans a target and backs off while an enemy on foot is
 * close. It then leads the shot using a smoothed velocity and TeamVolley.solve, and drives bow
 * draw or crossbow charge and release with per-bot timing. release undoes a draw this class
 * started. All state lives in plain HashMaps keyed by lowercase bot name or mount uuid, so calls
 * are expected on one thread.
 */
package tellarix.march;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tellarix.util.BotCommands;

/**
 * Team bots on foot shoot at enemy players riding a mount within {@link #RANGE}: the bot switches
 * to a bow or crossbow and fires with lead, unless an enemy on foot is within {@link #MELEE}.
 */
public final class GhastFlak {


    /**
     * Distances are compared squared, so the limit is 2304.
     */
    private static final double RANGE = 48.0;
    private static final int SCAN_EVERY = 10;
    private static final double MELEE = 6.0;

    private static final Set<String> MOUNTS = Set.of("happy_ghast", "horse", "donkey", "mule",
            "skeleton_horse", "zombie_horse", "camel");

    /**
     * Caches the mount verdict per entity type, so the registry path is read once per type. The
     * map is not concurrent.
     */
    private static final java.util.Map<net.minecraft.class_1299<?>, Boolean> IS_MOUNT = new HashMap<>();

    static boolean isMount(net.minecraft.class_1297 e) {
        return IS_MOUNT.computeIfAbsent(e.method_5864(), t -> {
            String path = net.minecraft.class_7923.field_41177
                    .method_10221(t).method_12832();

            // Besides the listed names, any registry path ending in _boat or _raft counts as a
            // mount.
            return MOUNTS.contains(path) || path.endsWith("_boat") || path.endsWith("_raft");
        });
    }

    /** Whether any player rides a mount; rebuilt once per tick by {@link #serverTick}. When false,
     *  {@link #tickBot} drops out before the per-bot work. */
    private static boolean active;
    /**
     * The only candidates scan considers; refilled from scratch each server tick.
     */
    private static final List<net.minecraft.class_1297> RIDDEN = new ArrayList<>();


    /**
     * Tick at which enemyClose was last computed for each bot.
     */
    private static final java.util.Map<String, Integer> CLOSE_AT = new HashMap<>();
    /** Last known ground-enemy-near result per bot, reused between the staggered recompute. */
    private static final java.util.Set<String> CLOSE = new HashSet<>();
    /** How often {@link #enemyClose} is recomputed per bot; other ticks reuse the cached result. 4
     *  ticks  -  a 0.2s staleness. */
    private static final int CLOSE_EVERY = 4;

    /** Per bot: the mount to shoot, its last target-scan tick, the next allowed release
     *  tick (reload gate), and the bot's draw counter. */
    private static final java.util.Map<String, net.minecraft.class_1297> TARGET = new HashMap<>();
    /**
     * SCANNED is the tick of the last scan pass, NOT_BEFORE the earliest tick a shot may be
     * released, and DRAW the per-bot draw counter. An entry in DRAW also marks that this class
     * started the draw, which release checks.
     */
    private static final java.util.Map<String, Integer> SCANNED = new HashMap<>();
    private static final java.util.Map<String, Integer> NOT_BEFORE = new HashMap<>();
    private static final java.util.Map<String, Integer> DRAW = new HashMap<>();
    /** Moving-target read: last sampled position + smoothed velocity + sample time, per mount uuid. */
    private static final java.util.Map<java.util.UUID, Object[]> TRACK = new HashMap<>();

    private GhastFlak() {}

    private static String key(String s) { return s.toLowerCase(java.util.Locale.ROOT); }

    /**
     * Runs flak for one bot. Returns true while the bot is busy aiming or shooting at a mount,
     * false once it has released the weapon.
     */
    public static boolean tickBot(net.minecraft.class_3222 bot,
                                  net.minecraft.server.MinecraftServer server) {
        String name = bot.method_5820();
        String k = key(name);

        if (!active) {
            // With nothing ridden, bots with no DRAW entry return at once. A bot still drawing is
            // released once, since release removes its entry.
            return DRAW.isEmpty() ? false : release(bot, k);
        }
        // A bot that is riding itself doesn't shoot flak.
        if (bot.method_5765()) {
            return release(bot, k);
        }

        if (tellarix.team.TeamManager.getTeamForBot(name) == null
                || !tellarix.EffectiveSettings.of(name).shootGhasts()
                // A planned volley takes precedence over standing flak.
                || TeamVolley.hasOrder(name)) return release(bot, k);

        int now = server.method_3780();
        net.minecraft.class_1297 g = TARGET.get(k);

        // The held target is re-validated every tick. Once invalid it becomes null, forcing a scan
        // this tick.
        if (g != null && !valid(bot, name, g)) g = null;

        if (g == null || now - SCANNED.getOrDefault(k, -1000) >= SCAN_EVERY) {
            // Without a target, scan every SCAN_EVERY ticks; a held target is only replaced by a
            // full rescan every SCAN_EVERY * 4 ticks.
            if (g == null || now - SCANNED.getOrDefault(k, -1000) >= SCAN_EVERY * 4) {
                g = scan(bot, name);
                // SCANNED is stamped only by a scan, so keeping the held target doesn't put off the
                // full rescan.
                SCANNED.put(k, now);
            }

            if (g == null) TARGET.remove(k);
            else TARGET.put(k, g);
        }

        // While an enemy on foot is within MELEE the bot releases and returns false, leaving it
        // free for other behaviour.
        if (g != null && !enemyCloseCached(bot, name, k, now)) {
            TeamVolley.Weapon w = TeamVolley.weapon(bot);
            if (w == null) return release(bot, k);

            // Switch to the weapon first; stay busy until it is selected.
            if (!TeamVolley.select(bot, w)) return true;

            BotCommands.stopMoving(server, name);
            bot.method_5728(false);

            // LEAD the moving target: aim where it WILL be when the shot lands  -
            // iterate a few times (range ↔ time-of-flight ↔ predicted position).
            net.minecraft.class_243 vel = velocity(g, now);
            // Projectile speeds given to solve: 3.0 for the bow, 3.15 for the crossbow.
            double speed = (w == TeamVolley.Weapon.BOW) ? TeamVolley.BOW_SPEED : TeamVolley.CROSSBOW_SPEED;

            net.minecraft.class_243 eye = bot.method_33571();
            net.minecraft.class_243 aim = g.method_73189().method_1031(0, g.method_17682() * 0.5, 0);
            double[] s = null;

            // Each pass moves the aim to where the target will be after the previous pass's flight
            // time. Velocity is in blocks per tick, so s[1] is used as ticks; at 0.5 blocks/tick
            // and s[1] = 10 the aim shifts 5 blocks. s[0] is the launch angle in radians.
            for (int i = 0; i < 3; i++) {
                double dist = Math.hypot(aim.field_1352 - eye.field_1352, aim.field_1350 - eye.field_1350);

                s = TeamVolley.solve(dist, aim.field_1351 - eye.field_1351, speed);
                // If any pass fails, s stays null and the out-of-reach branch runs, even if an
                // earlier pass succeeded.
                if (s == null) break;

                double t = s[1]; // time of flight  -  where the target will be by then
                aim = g.method_73189().method_1031(0, g.method_17682() * 0.5, 0)
                        .method_1019(vel.method_1021(t));
            }

            double dx = aim.field_1352 - eye.field_1352;
            double dz = aim.field_1350 - eye.field_1350;
            // atan2(-dx, dz) gives 0 degrees for a target straight along +z and -90 for one along
            // +x.
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

            // Out of reach: just face it, pitched up.
            if (s == null) {
                TeamVolley.setRot(bot, yaw, -40f);
                return true;
            }

            // Negated because an upward launch angle needs a negative pitch.
            TeamVolley.setRot(bot, yaw, (float) -Math.toDegrees(s[0]));

            // With no NOT_BEFORE entry the default 0 lets the first shot go at once.
            boolean ready = now >= NOT_BEFORE.getOrDefault(k, 0);

            int drawn = DRAW.getOrDefault(k, 0);
            if (w == TeamVolley.Weapon.BOW) {
                // Start drawing the bow if it isn't already being drawn.
                if (!bot.method_6115() || !bot.method_6030().method_31574(net.minecraft.class_1802.field_8102)) {
                    bot.method_6019(net.minecraft.class_1268.field_5808);
                    drawn = 0;
                }
                drawn += 1;
                // The release threshold is 20 plus a 0–3 offset from the name hash, staggering
                // team volleys. For example, a hash with floorMod 2 releases at 22. floorMod keeps
                // the offset non-negative for negative hashes.
                if (bot.method_6048() >= TeamVolley.BOW_DRAW + Math.floorMod(k.hashCode(), 4) && ready) {
                    bot.method_6075();
                    drawn = 0;
                    NOT_BEFORE.put(k, now + 2);
                }
            } else if (net.minecraft.class_1764.method_7781(bot.method_6047())) {
                // Charged crossbow: fire, with a per-bot stagger before the next shot.
                drawn = 0;
                if (ready && tellarix.bot.ai.CrossbowHelper.fireIfCharged(bot)) {
                    // The next crossbow shot waits 4 to 7 ticks, with the offset depending on the
                    // bot.
                    NOT_BEFORE.put(k, now + 4 + Math.floorMod(k.hashCode(), 4));
                }
            } else {
                // Uncharged crossbow: hold to charge, then release.
                if (!bot.method_6115() || !bot.method_6030().method_31574(net.minecraft.class_1802.field_8399)) {
                    bot.method_6019(net.minecraft.class_1268.field_5808);
                    drawn = 0;
                }
                drawn += 1;
                // Charging is released after 27 counted ticks, regardless of the ready gate.
                if (drawn >= TeamVolley.CROSSBOW_LOAD) { bot.method_6075(); drawn = 0; }
            }

            DRAW.put(k, drawn);
            return true;
        }

        return release(bot, k);
    }


    /** Stop any bow/crossbow draw started here and forget the target. */
    private static boolean release(net.minecraft.class_3222 bot, String k) {
        // A draw is stopped only if this class recorded one and the item in use is a bow or
        // crossbow, so draws started by other code are left alone.
        if (DRAW.remove(k) != null && bot.method_6115()
                && (bot.method_6030().method_31574(net.minecraft.class_1802.field_8102)
                        || bot.method_6030().method_31574(net.minecraft.class_1802.field_8399))) {
            bot.method_6021();
        }

        TARGET.remove(k);
        return false;
    }


    private static boolean valid(net.minecraft.class_3222 bot, String name, net.minecraft.class_1297 g) {
        // A held target must be alive, not removed, and in the bot's world. It must also be within
        // RANGE, still carrying an enemy rider, and pass bot.method_6057.
        return g.method_5805() && !g.method_31481() && g.method_73183() == bot.method_51469()
                && g.method_5858(bot) <= RANGE * RANGE && enemyRider(name, g) && bot.method_6057(g);
    }

    private static net.minecraft.class_1297 scan(net.minecraft.class_3222 bot, String name) {
        net.minecraft.class_1297 best = null;
        double bestD = Double.MAX_VALUE;

        for (net.minecraft.class_1297 e : RIDDEN) {
            if (!e.method_5805() || e.method_73183() != bot.method_51469()) continue;

            double d = e.method_5858(bot);
            // Nearest wins, and on equal distance the first one found is kept.
            if (d >= bestD || d > RANGE * RANGE || !enemyRider(name, e) || !bot.method_6057(e)) continue;

            best = e;
            bestD = d;
        }

        return best;
    }


    private static boolean enemyRider(String bot, net.minecraft.class_1297 mount) {
        // True if any passenger is a team member not allied with the bot. Riders without a team
        // never count.
        for (net.minecraft.class_1297 p : mount.method_5685()) {
            if (!(p instanceof net.minecraft.class_3222 sp)) continue;

            String n = sp.method_5820();
            if (tellarix.team.TeamManager.getTeamForMember(n) != null
                    && !tellarix.team.TeamManager.isAlliedWithBot(bot, n)) return true;
        }

        return false;
    }

    /** {@link #enemyClose} behind a per-bot cache, recomputed every {@link #CLOSE_EVERY} ticks. */
    private static boolean enemyCloseCached(net.minecraft.class_3222 bot, String name, String k, int now) {
        Integer at = CLOSE_AT.get(k);
        // now < at forces a recompute if the tick counter moves backwards, so a stale result is
        // not kept indefinitely.
        if (at == null || now - at >= CLOSE_EVERY || now < at) {
            CLOSE_AT.put(k, now);
            if (enemyClose(bot, name)) CLOSE.add(k);
            else CLOSE.remove(k);
        }

        return CLOSE.contains(k);
    }

    /** Whether an enemy team player on foot is within {@link #MELEE} of the bot. */
    private static boolean enemyClose(net.minecraft.class_3222 bot, String name) {
        for (net.minecraft.class_3222 p : bot.method_51469().method_18456()) {
            // Riding players are skipped because they are flak targets rather than ground threats;
            // spectators are skipped too.
            if (p == bot || !p.method_5805() || p.method_7325() || p.method_5765()
                    || p.method_5858(bot) > MELEE * MELEE) continue;

            String n = p.method_5820();
            if (tellarix.team.TeamManager.getTeamForMember(n) != null
                    && !tellarix.team.TeamManager.isAlliedWithBot(name, n)) return true;
        }

        return false;
    }

    /** Smoothed target velocity (blocks/tick) from per-tick position samples. */
    private static net.minecraft.class_243 velocity(net.minecraft.class_1297 g, int now) {
        Object[] tr = TRACK.get(g.method_5667());
        net.minecraft.class_243 pos = g.method_73189();

        if (tr == null) {
            // The first sample reports zero velocity, so leading starts on a later tick.
            TRACK.put(g.method_5667(), new Object[]{ pos, net.minecraft.class_243.field_1353, now });
            return net.minecraft.class_243.field_1353;
        }

        int seen = (int) tr[2];

        // Several bots aiming at the same mount in one tick share one sample instead of seeing a
        // zero-tick gap.
        if (seen == now) return (net.minecraft.class_243) tr[1];

        int dt = Math.max(1, now - seen);
        // A gap over 5 ticks resets velocity to zero. Otherwise it is displacement over the gap,
        // so 2 blocks over 2 ticks gives 1 block per tick.
        net.minecraft.class_243 v = dt > 5 ? net.minecraft.class_243.field_1353
                : pos.method_1020((net.minecraft.class_243) tr[0]).method_1021(1.0 / dt);

        // Light smoothing: damp single-tick jitter.
        tr[1] = ((net.minecraft.class_243) tr[1]).method_1021(0.5).method_1019(v.method_1021(0.5));
        // After the halfway blend (a previous 0.4 and a new 1.0 give 0.7), the position and tick
        // are stored for the next sample.
        tr[0] = pos;
        tr[2] = now;

        return (net.minecraft.class_243) tr[1];
    }

    /** Rebuild the ridden-mount cache once per server tick (global, not per bot). */
    public static void serverTick(net.minecraft.server.MinecraftServer server) {
        RIDDEN.clear();

        for (net.minecraft.class_3222 p : server.method_3760().method_14571()) {
            net.minecraft.class_1297 v = p.method_5854();

            // A vehicle is added only from the player its method_31483 returns, so a mount with
            // several players aboard is listed once.
            if (v != null && v.method_31483() == p && isMount(v)) RIDDEN.add(v);
        }

        active = !RIDDEN.isEmpty();

        // Proximity caches are dropped once no mount is ridden.
        if (!active && !CLOSE_AT.isEmpty()) {
            CLOSE_AT.clear();
            CLOSE.clear();
        }

        if (server.method_3780() % 20 != 0) return;

        int now = server.method_3780();

        java.util.Iterator<Object[]> it = TRACK.values().iterator();
        while (it.hasNext()) if (now - (int) it.next()[2] > 100) it.remove();

        TARGET.values().removeIf(e -> !e.method_5805() || e.method_31481());
    }

    /**
     * Resets every per-bot and per-mount map, but does not stop a draw already in progress.
     */
    public static void clear() {
        active = false;
        RIDDEN.clear();
        CLOSE_AT.clear();
        CLOSE.clear();
        TARGET.clear();
        SCANNED.clear();
        NOT_BEFORE.clear();
        DRAW.clear();
        TRACK.clear();
    }
}
