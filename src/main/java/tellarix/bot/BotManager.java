/*
 * The bots the mod runs, tracked by name: lookups ignore case and answer the canonical spelling.
 * It spawns bots through the player list's join path, removes them, keeps each bot's follow and
 * attack targets, and runs the per-bot acting loop each server tick: jobs first (a raid, a trip
 * to another dimension, a volley; an airlift, a boat convoy, a horse ride, flak at enemy mounts;
 * a march), then guard duty, following in formation and wandering, and last the walk to the
 * bot's path goal.
 */
package tellarix.bot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.bot.ai.FightHandler;
import tellarix.bot.ai.FollowFormation;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.i18n.VexText;
import tellarix.march.BoatConvoy;
import tellarix.march.Bodyguard;
import tellarix.march.DimensionTravel;
import tellarix.march.GhastAirlift;
import tellarix.march.GhastFlak;
import tellarix.march.HorseRide;
import tellarix.march.TeamMarch;
import tellarix.march.TeamRaid;
import tellarix.march.TeamVolley;
import tellarix.platform.Internals;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;
import tellarix.wander.WanderAreas;

public final class BotManager {
    /** Lower-case name to the name as spelled at spawn. */
    private static final Map<String, String> BOTS = new LinkedHashMap<>();
    /** By lowercase bot name: whom it follows, and in which formation. */
    private static final Map<String, String> FOLLOW = new ConcurrentHashMap<>();
    private static final Map<String, Formation> SHAPE = new ConcurrentHashMap<>();
    /** By lowercase bot name: what it fights, and what its guard duty picked of that. */
    private static final Map<String, String> ATTACK = new ConcurrentHashMap<>();
    private static final Map<String, String> GUARD_PICKS = new ConcurrentHashMap<>();
    /** By lowercase bot name: the point a wandering bot walks to (null while it rests) and until when. */
    private static final Map<String, Stroll> STROLLS = new ConcurrentHashMap<>();

    private record Formation(FollowFormation.Type type, int size) {}
    private record Stroll(class_243 to, int until) {}

    /** A follower this near its slot stands; beyond FAR it runs there. */
    private static final double SLOT_NEAR = 1.2, FAR = 6;
    /** A path goal this near is reached. */
    private static final double ARRIVE = 0.5;
    /** Ticks a stroll may take before it is given up. */
    private static final int STROLL_TICKS = 300;
    /** Held bots by lower-case name, with the spot they are kept at until released. */
    private static final Map<String, class_243> HELD = new HashMap<>();
    /** The names spawned while holding runs, or null. */
    private static List<String> holdingInto;

    private BotManager() {}

    public static synchronized List<String> botNames() { return new ArrayList<>(BOTS.values()); }

    public static synchronized boolean isTrackedBotName(String name) {
        return name != null && BOTS.containsKey(key(name));
    }

    /** The name as the bot was spawned, or null when no bot has it. */
    public static synchronized String resolveCanonicalBotName(String name) {
        return name == null ? null : BOTS.get(key(name));
    }

    /** The online bot of that name, or null. */
    public static BotPlayer resolveTrackedBotPlayer(MinecraftServer server, String name) {
        String canonical = resolveCanonicalBotName(name);
        if (canonical == null || server == null) return null;
        return server.method_3760().method_14566(canonical) instanceof BotPlayer bot ? bot : null;
    }

    /** A bot by its tracked name, else any online player of that name. */
    public static class_3222 resolvePlayerOrBotByName(MinecraftServer server, String name) {
        class_3222 bot = resolveTrackedBotPlayer(server, name);
        return bot != null || server == null || name == null ? bot : server.method_3760().method_14566(name);
    }

    /** Spawns a bot; null when a player or bot already has the name. */
    public static BotPlayer spawn(MinecraftServer server, String name, class_3218 level, class_243 at, float yaw, float pitch) {
        if (isTrackedBotName(name) || server.method_3760().method_14566(name) != null) return null;
        synchronized (BotManager.class) {
            BOTS.put(key(name), name);
        }
        BotPlayer bot = BotPlayer.join(server, name, level, at, yaw, pitch);
        synchronized (BotManager.class) {
            if (holdingInto != null) {
                holdingInto.add(name);
                HELD.put(key(name), at);
            }
        }
        return bot;
    }

    /**
     * Runs the action; the bots it spawns are held where they joined (not falling, not acting)
     * until released. Returns their names.
     */
    public static synchronized List<String> holding(Runnable action) {
        List<String> outer = holdingInto, names = new ArrayList<>();
        holdingInto = names;
        try {
            action.run();
        } finally {
            holdingInto = outer;
        }
        return names;
    }

    /** Releases held bots at a spot; names no longer held or online are skipped. */
    public static void releaseHeld(List<String> names, class_243 at) {
        for (String name : names) {
            synchronized (BotManager.class) {
                if (HELD.remove(key(name)) == null) continue;
            }
            BotPlayer bot = resolveTrackedBotPlayer(TellaRix.SERVER, name);
            if (bot != null) hold(bot, at);
        }
    }

    /** Keeps a bot at a spot, still. */
    private static void hold(BotPlayer bot, class_243 at) {
        bot.method_5814(at.field_1352, at.field_1351, at.field_1350);
        bot.method_18799(class_243.field_1353);
        bot.method_38785();
    }

    /** Takes a bot out of the game; false when no bot has the name. */
    public static boolean despawn(MinecraftServer server, String name) {
        String canonical = resolveCanonicalBotName(name);
        if (canonical == null) return false;
        BotPlayer bot = resolveTrackedBotPlayer(server, canonical);
        String k = key(canonical);
        synchronized (BotManager.class) {
            BOTS.remove(k);
            HELD.remove(k);
        }
        // What the bot was doing goes with it, so a bot that joins again under the name starts afresh.
        FOLLOW.remove(k);
        SHAPE.remove(k);
        ATTACK.remove(k);
        GUARD_PICKS.remove(k);
        STROLLS.remove(k);
        FightHandler.remove(canonical);
        DimensionTravel.cancel(server, canonical);
        // The team's volley ends with its last member online.
        TeamManager.BotTeam team = TeamManager.getTeamForBot(canonical);
        if (team != null && team.getBotNames().stream().noneMatch(n -> resolveTrackedBotPlayer(server, n) != null))
            TeamVolley.stop(server, team.getName(), "no bots left");
        if (bot != null) server.method_3760().method_14611(bot);
        return true;
    }

    private static String key(String name) { return name.toLowerCase(Locale.ROOT); }

    /** Makes the bot keep to its slot in a formation around the player; size is its spacing in blocks. */
    public static void setFollowTarget(String bot, String player, FollowFormation.Type type, int size) {
        FOLLOW.put(key(bot), player);
        SHAPE.put(key(bot), new Formation(type, Math.max(1, size)));
    }

    /** Ends the bot's follow and halts it; false when it followed nobody. */
    public static boolean clearFollowTarget(String bot) {
        SHAPE.remove(key(bot));
        if (FOLLOW.remove(key(bot)) == null) return false;
        if (TellaRix.SERVER != null) BotCommands.stopMoving(TellaRix.SERVER, bot);
        return true;
    }

    /** The name of whom the bot follows, or null. */
    public static String getFollowTarget(String bot) {
        return bot == null ? null : FOLLOW.get(key(bot));
    }

    /** Names what the bot should fight (a player's name, or a mob's UUID); null clears it. */
    public static void setAttackTarget(String bot, String target) {
        if (target == null) ATTACK.remove(key(bot));
        else ATTACK.put(key(bot), target);
    }

    /** The name of what the bot fights, or null. */
    public static String getAttackTarget(String bot) {
        return bot == null ? null : ATTACK.get(key(bot));
    }

    /** The per-bot acting loop: runs once a server tick for every online bot. */
    public static void serverTick(MinecraftServer server) {
        for (String name : botNames()) {
            BotPlayer bot = resolveTrackedBotPlayer(server, name);
            if (bot == null || bot.method_31481()) continue;
            class_243 held;
            synchronized (BotManager.class) {
                held = HELD.get(key(name));
            }
            if (held != null) hold(bot, held);
            else act(server, bot, name);
        }
    }

    /**
     * One bot's tick. A bot with an attack target fights it (FightHandler) and does nothing else.
     * A job that has the bot (a march) moves it through the chase callbacks, which set the goal
     * that walk then steers to. Otherwise a guard names what threatens its player as
     * the attack target, a follower keeps to its slot, and a bot with nothing else to do strolls
     * in its wander area.
     */
    private static void act(MinecraftServer server, BotPlayer bot, String name) {
        // Team orders (a raid, a trip, a volley) come first, but not while the bot has an attack
        // target: then the bot is the fight handler's (its per-bot tick goes right after the
        // locals below) and the orders wait.
        String k = key(name);
        if (!ATTACK.containsKey(k) && teamOrder(server, bot)) {
            walk(server, bot);
            return;
        }
        // chase: walk to a point; chaseFacing: walk to the first point while facing the second.
        Consumer<class_243> chase = to -> bot.setPathGoal(to, null);
        BiConsumer<class_243, class_243> chaseFacing = bot::setPathGoal;
        // A guard fighting its pick checks it first, so a pick past the leash is let go.
        if (GUARD_PICKS.containsKey(k)) guard(server, bot, k);
        if (FightHandler.tick(server, bot, name)) {
            walk(server, bot);
            return;
        }
        if (!mounted(server, bot, chase) && !TeamMarch.tick(bot, server, chase)) {
            guard(server, bot, k);
            String followed = FOLLOW.get(k);
            WanderAreas.Area area = WanderAreas.get(name);
            if (followed != null) follow(server, bot, k, followed, chase, chaseFacing);
            else if (area == null || ATTACK.containsKey(k)) STROLLS.remove(k);
            else wander(server, bot, k, area);
        }
        walk(server, bot);
    }

    /**
     * A raid, a trip to another dimension or a volley that has the bot this tick. They steer it by
     * the chase callbacks or by its walking input directly; a goal they did not set this tick is
     * dropped, so walk does not undo their steering.
     */
    private static boolean teamOrder(MinecraftServer server, BotPlayer bot) {
        boolean[] chased = {false};
        Consumer<class_243> chase = to -> {
            chased[0] = true;
            bot.setPathGoal(to, null);
        };
        BiConsumer<class_243, class_243> chaseFacing = (to, face) -> {
            chased[0] = true;
            bot.setPathGoal(to, face);
        };
        boolean had = TeamRaid.tick(bot, server, chase) || DimensionTravel.tick(bot, server, chase)
                || TeamVolley.tick(bot, server, chaseFacing);
        if (had && !chased[0]) bot.clearPathFollower();
        return had;
    }

    /**
     * An airlift, a boat convoy or a horse ride that has the bot this tick (the first that claims
     * it), or else flak: a bot on foot shooting at a mount that carries an enemy.
     */
    private static boolean mounted(MinecraftServer server, BotPlayer bot, Consumer<class_243> chase) {
        return GhastAirlift.tickBot(bot, server, chase) || BoatConvoy.tickBot(bot, server, chase)
                || HorseRide.tickBot(bot, server, chase) || GhastFlak.tickBot(bot, server);
    }

    /** While the bot guards, its attack target is what threatens its player, if anything. */
    private static void guard(MinecraftServer server, BotPlayer bot, String k) {
        class_1309 threat = Bodyguard.threat(bot, server);
        if (threat != null) {
            ATTACK.put(k, threat.method_5820());
            if (threat.method_5820().equals(GUARD_PICKS.put(k, threat.method_5820()))) return;
            // A new pick is told to the guarded player.
            class_3222 vip = resolvePlayerOrBotByName(server, Bodyguard.guarding(bot.method_5820()));
            if (vip != null) vip.method_64398(VexText.literal("[TellaRix] " + bot.method_5820() + " takes on "
                    + threat.method_5477().getString() + " near you."));
        } else {
            dropGuardPick(k);
        }
    }

    /** Drops the bot's attack target when its guard duty picked it. */
    public static void dropGuardPick(String bot) {
        String picked = GUARD_PICKS.remove(key(bot));
        if (picked != null) ATTACK.remove(key(bot), picked);
    }

    /**
     * Keeps the bot to its slot among the bots that follow the same player the same way: it runs
     * (sprinting when far) to the slot and, once close, steps in facing the player.
     */
    private static void follow(MinecraftServer server, BotPlayer bot, String k, String followed,
                               Consumer<class_243> chase, BiConsumer<class_243, class_243> chaseFacing) {
        class_3222 player = resolvePlayerOrBotByName(server, followed);
        Formation f = SHAPE.get(k);
        if (player == null || f == null || !player.method_5805() || player.method_51469() != bot.method_51469()) return;
        List<String> group = new ArrayList<>();
        for (Map.Entry<String, String> e : FOLLOW.entrySet())
            if (e.getValue().equalsIgnoreCase(followed) && SHAPE.get(e.getKey()) != null && SHAPE.get(e.getKey()).type() == f.type())
                group.add(e.getKey());
        group.sort(null);
        int n = group.size(), i = group.indexOf(k);
        class_243 at = player.method_73189();
        class_243 slot = switch (f.type()) {
            // A circle keeps its place whichever way the player turns; a grid forms up behind the player.
            case CIRCLE -> FollowFormation.slotWorldSpaced(f.type(), i, n, n, at, 0, f.size());
            case GRID -> {
                float yaw = player.method_36454();
                int perRow = (int) Math.ceil(Math.sqrt(n));
                class_243 behind = at.method_1019(class_243.method_1030(0, yaw).method_1021(-f.size()));
                yield FollowFormation.slotWorldSpaced(f.type(), i, n, perRow, behind, yaw, f.size());
            }
            default -> at;
        };
        double dx = slot.field_1352 - bot.method_23317(), dz = slot.field_1350 - bot.method_23321();
        double d = Math.sqrt(dx * dx + dz * dz);
        // With no formation the bot only keeps within size blocks of the player. In a formation a
        // standing bot stays put near its slot, and a moving one goes on until walk says it is there.
        if (f.type() == FollowFormation.Type.NONE && d <= f.size()) {
            if (bot.pathGoal() != null) BotCommands.stopMoving(bot);
            return;
        }
        if (d <= SLOT_NEAR && bot.pathGoal() == null) return;
        if (d > FAR) chase.accept(slot);
        else chaseFacing.accept(slot, player.method_33571());
        bot.method_5728(d > FAR);
    }

    /** Rests a while, then walks to a random point of the area; a stroll that takes too long is given up. */
    private static void wander(MinecraftServer server, BotPlayer bot, String k, WanderAreas.Area area) {
        if (!bot.method_51469().method_27983().method_29177().toString().equals(area.dimension())) return;
        int now = server.method_3780();
        Stroll s = STROLLS.get(k);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        if (s == null || s.to() != null && bot.pathGoal() != s.to()) {
            // Arrived, stopped by something else, or just given the area: rest first.
            STROLLS.put(k, new Stroll(null, now + 20 + random.nextInt(60)));
        } else if (now >= s.until()) {
            if (s.to() != null) {
                BotCommands.stopMoving(bot);
                STROLLS.put(k, new Stroll(null, now + 20 + random.nextInt(60)));
                return;
            }
            double r = area.radius() * Math.sqrt(random.nextDouble()), a = random.nextDouble() * 2 * Math.PI;
            double x = area.x() + Math.cos(a) * r, z = area.z() + Math.sin(a) * r;
            int y = bot.method_51469().method_8624(class_2902.class_2903.field_13203, (int) Math.floor(x), (int) Math.floor(z));
            class_243 to = new class_243(x, y, z);
            bot.setPathGoal(to, null);
            bot.method_5728(false);
            STROLLS.put(k, new Stroll(to, now + STROLL_TICKS));
        }
    }

    /**
     * Steers the bot toward its path goal: faces the goal (or the point to face), walks at it, climbs
     * a step ahead (the action pack's ledge check) and swims up in water; within ARRIVE the goal is
     * reached and the bot halts. On the way a riptide trident or a tower may carry it instead
     * (FightHandler.onTheWay).
     */
    private static void walk(MinecraftServer server, BotPlayer bot) {
        class_243 to = bot.pathGoal();
        if (FightHandler.onTheWay(server, bot, to) || to == null) return;
        double dx = to.field_1352 - bot.method_23317(), dz = to.field_1350 - bot.method_23321();
        if (dx * dx + dz * dz <= ARRIVE * ARRIVE) {
            BotCommands.stopMoving(bot);
            return;
        }
        class_243 face = bot.pathFace();
        double fx = face == null ? dx : face.field_1352 - bot.method_23317(), fz = face == null ? dz : face.field_1350 - bot.method_23321();
        float yaw = (float) Math.toDegrees(Math.atan2(-fx, fz));
        bot.method_36456(yaw);
        bot.method_5847(yaw);
        BotCommands.moveToward(server, bot, dx, dz);
        if (bot.method_5799()) {
            // Swims: keeps rising a little, so it stays at the surface and climbs out onto the bank.
            class_243 v = bot.method_18798();
            if (v.field_1351 < 0.06) bot.method_18799(new class_243(v.field_1352, bot.field_5976 ? 0.34 : 0.06, v.field_1350));
        } else {
            Internals.get().actionPack(bot).attemptAutoJump();
        }
    }

    /** Forgets every bot and what it was doing when the server stops. */
    public static synchronized void clear() {
        BOTS.clear();
        FOLLOW.clear();
        SHAPE.clear();
        ATTACK.clear();
        GUARD_PICKS.clear();
        STROLLS.clear();
        HELD.clear();
        FightHandler.clear();
    }
}
