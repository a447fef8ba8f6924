/*
 * Makes rod items whose custom data marks a kind, a count and an aim mode, and uses them to drop
 * null soldiers or team bots at a target spot. onUseItem treats a use while field_7513 is set as
 * the reel-in and fires at once. Any other use records the hand in ARMED, and tickArmed fires once
 * field_7513 has appeared and then cleared. fire either rains ender pearls, which stay in FLYING
 * until they are gone or time out and then spawn at the ground below, or opens portals through
 * TellaRixCommand and records a DropZone. serverTick has to run every tick, and each shared
 * collection is guarded by synchronizing on itself.
 */
package tellarix.nullsys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.command.TellaRixCommand;
import tellarix.i18n.VexText;
import tellarix.team.TeamManager;

/**
 * Rods that drop null soldiers or team bots: cast the rod, then reel in to fire at the
 * aimed spot. The rod breaks on use.
 */
public final class NullRods {
    /**
     * Keys in the item's custom tag. tag() accepts a stack only when TAG_KIND holds the id of a
     * known Kind.
     */
    private static final String TAG_KIND = "tellarix:null_rod";
    private static final String TAG_COUNT = "tellarix:null_count";
    private static final String TAG_TEAM = "tellarix:orbital_team";
    private static final String TAG_KIT = "tellarix:orbital_kit";
    /** true = aim where the player looks; false = where the player stands. */
    private static final String TAG_AIM = "tellarix:rod_aim";
    /** how many portals the rod opens. */
    private static final String TAG_PORTALS = "tellarix:rod_portals";

    /**
     * Used as the reach of the aim ray. tickZones also compares it with the squared horizontal
     * distance, so a drop zone covers a radius of 16 blocks.
     */
    private static final double RANGE = 256.0;

    /** How far above the targeted ground team portals are opened. */
    public static final int PORTAL_LIFT = 15;

    /** How long a drop zone stays watched, in ticks. */
    private static final int DROP_ZONE_TICKS = 1200;

    /** The default number of portals on a rod. */
    public static final int SQUARE_PORTALS = 8;

    /** Cannon pearls start this far above the spot. */
    private static final int PEARL_HEIGHT = 25;
    /** Random spread in the height each cannon pearl starts at. */
    private static final double PEARL_JITTER = 0.8;
    /** Spacing between pearls in the cannon's square. */
    private static final double PEARL_GAP = 1.6;
    /** Ticks a pearl may fly; one still flying after that lands where it is. */
    private static final int PEARL_MAX_FLIGHT = 200;

    private NullRods() {}

    /** The kinds of rod, by the id stored on the item. */
    public enum Kind {
        PEARLCANNON("pearlcannon", "Pearl Orbital Rod",
                "Ender pearls rain down; a null soldier lands with each."),
        PORTAL("nullportal", "Null Portal Rod",
                "A square of null portals opens in the sky; null soldiers drop out."),
        TEAM_ORBITAL("teamorbital", "Pearl Orbital Rod",
                "Ender pearls rain down; a team bot lands with each."),
        TEAM_PORTAL("teamportal", "Portal Rod",
                "A square of portals opens in the sky; team bots drop out.");

        /**
         * id is the value stored under TAG_KIND, what is the lore line, and title is the item
         * name. PEARLCANNON and TEAM_ORBITAL share the same title.
         */
        final String id;
        final String what;
        public final String title;

        Kind(String id, String title, String what) {
            this.id = id;
            this.title = title;
            this.what = what;
        }

        /**
         * Linear search over the constants. An unknown id gives null, which makes tag() reject the
         * stack.
         */
        static Kind byId(String id) {
            for (Kind k : values()) {
                if (k.id.equals(id)) {
                    return k;
                }
            }
            return null;
        }
    }

    /**
     * The portal count is stored for every kind but only shown in the lore of PORTAL rods. fire
     * clamps both count and portals, whatever is stored here.
     */
    public static class_1799 create(Kind kind, int count, boolean aimed, int portals) {
        List<String> about = new ArrayList<>(List
                .of("§7Null soldiers: §e" + count));
        if (kind == Kind.PORTAL) {
            about.add("§7Portals: §e" + portals);
        }
        about.add("§7" + kind.what);
        class_2487 extra = new class_2487();
        extra.method_10569(TAG_PORTALS, portals);
        return build(kind, count, aimed, "§5",
                about, "§8[TellaRix Null]", extra);
    }

    /**
     * A rod that drops team bots. {@code kit} is a kit id, {@code "randomgear"} for random
     * gear, or {@code null} for the bots' own gear.
     */
    public static class_1799 createTeam(Kind kind, String team, String kit,
                                        int count, boolean aimed, int portals) {
        class_2487 extra = new class_2487();
        extra.method_10582(TAG_TEAM, team);
        // A missing kit is stored as an empty string, and fire turns the empty string back into
        // null.
        extra.method_10582(TAG_KIT, kit == null ? "" : kit);
        extra.method_10569(TAG_PORTALS, portals);
        String kitLabel = kit == null ? "their own gear"
                : "randomgear".equals(kit) ? "random gear" : kit;
        List<String> about = new ArrayList<>(List.of(
                "§7Team: §e" + team,
                "§7Kit: §e" + kitLabel,
                "§7Bots: §e" + count));
        if (kind == Kind.TEAM_PORTAL) {
            about.add("§7Portals: §e" + portals);
        }
        about.add("§7" + kind.what);
        return build(kind, count, aimed, "§b", about, "§8[TellaRix]", extra);
    }

    /**
     * Shared by both creators. It names the stack in the given colour, adds the usage lines and
     * footer to the lore, then writes kind, count and aim into the caller's tag before storing the
     * tag on the stack. The caller's tag is changed in place.
     */
    private static class_1799 build(Kind kind, int count, boolean aimed, String colour,
                                     List<String> about, String footer, class_2487 tag) {
        class_1799 stack = new class_1799(class_1802.field_8378);
        stack.method_57379(class_9334.field_49631,
                VexText.literal(colour + kind.title)
                        .method_10862(class_2583.field_24360.method_10978(false)));
        List<String> lore = new ArrayList<>(about);
        lore.add(aimed ? "§7Aim: §ewhere you look" : "§7Aim: §ewhere you stand");
        lore.add("§7Cast, then reel in to fire. Breaks on use.");
        lore.add("§7Switch items before reeling in to cancel.");
        lore.add(footer);
        List<class_2561> lines = new ArrayList<>();
        for (String l : lore) {
            lines.add(VexText.literal(l)
                    .method_10862(class_2583.field_24360.method_10978(false)));
        }
        stack.method_57379(class_9334.field_49632, new class_9290(lines));
        // One use left: the rod breaks when it fires.
        stack.method_57379(class_9334.field_49629, Math.max(0, stack.method_7936() - 1));
        tag.method_10582(TAG_KIND, kind.id);
        tag.method_10569(TAG_COUNT, count);
        tag.method_10556(TAG_AIM, aimed);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return stack;
    }

    /**
     * Gives the stack's custom tag only for a non-empty rod-item stack whose TAG_KIND names a
     * known Kind. Every other case gives null, which callers read as "not a rod".
     */
    private static class_2487 tag(class_1799 stack) {
        if (stack == null || stack.method_7960() || !stack.method_31574(class_1802.field_8378)) return null;
        class_9279 cd = stack.method_58694(class_9334.field_49628);
        if (cd == null) return null;
        class_2487 t = cd.method_57461();
        return t.method_10545(TAG_KIND) && Kind.byId(t.method_68564(TAG_KIND, "")) != null ? t : null;
    }

    /** A rod whose line has been cast, waiting for the reel-in. */
    private static final class Armed {
        final class_1268 hand;
        /**
         * seen turns true the first tick field_7513 is observed set. age counts the ticks since
         * the cast.
         */
        boolean seen;
        int age;

        Armed(class_1268 hand) {
            this.hand = hand;
        }
    }

    /**
     * Keyed by player UUID, so a second cast by the same player replaces the first. onUseItem and
     * tickArmed both change it, so each locks the map.
     */
    private static final Map<UUID, Armed> ARMED = new HashMap<>();

    /**
     * A rod was just used. With the line already out this is the reel-in: remove the
     * bobber and fire now. Otherwise it is the cast: remember the hand and fire on the
     * reel-in. Returns whether the rod fired.
     */
    public static boolean onUseItem(class_3222 player, class_1268 hand, class_1799 stack) {
        class_2487 t = tag(stack);
        if (t == null) return false;
        // A non-null field_7513 means this use is the reel-in. The ARMED entry is removed before
        // firing, so tickArmed cannot fire the same cast a second time.
        if (player.field_7513 != null) {
            player.field_7513.method_31472();
            synchronized (ARMED) {
                ARMED.remove(player.method_5667());
            }
            fire(player, hand, stack, t);
            return true;
        }
        synchronized (ARMED) {
            // A cast only records the hand; firing waits for tickArmed to see the line come and
            // go.
            ARMED.put(player.method_5667(), new Armed(hand));
        }
        return false;
    }

    /**
     * Walks ARMED under its lock and drops entries whose player is not found or fails method_5805.
     * Rods to fire are collected and fired only after the lock is released, so the spawning work
     * never runs while ARMED is held.
     */
    private static void tickArmed(MinecraftServer server) {
        List<Object[]> fire = null;
        synchronized (ARMED) {
            if (ARMED.isEmpty()) return;
            Iterator<Map.Entry<UUID, Armed>> it = ARMED.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Armed> e = it.next();
                Armed a = e.getValue();
                class_3222 p = server.method_3760().method_14602(e.getKey());
                if (p == null || !p.method_5805()) {
                    it.remove();
                    continue;
                }
                a.age++;
                if (p.field_7513 != null) {
                    a.seen = true;
                } else if (a.seen) {
                    // The line was out and now it is not: the reel-in. Fire on the hand
                    // still holding it; a player who switched items is cancelling.
                    it.remove();
                    // The hand is read again at reel-in time. If it no longer holds a rod, tag()
                    // returns null and nothing fires.
                    class_1799 held = p.method_5998(a.hand);
                    class_2487 t = tag(held);
                    if (t != null) {
                        if (fire == null) fire = new ArrayList<>();
                        fire.add(new Object[]{p, a.hand, held, t});
                    }
                } else if (a.age > 10) {
                    // No line ever appeared: forget the cast.
                    it.remove();
                }
            }
        }
        if (fire == null) return;
        for (Object[] f : fire) {
            // Each fire is wrapped, so one failing rod does not stop the rest or the tick.
            try {
                fire((class_3222) f[0], (class_1268) f[1],
                        (class_1799) f[2], (class_2487) f[3]);
            } catch (Throwable x) {
                TellaRix.LOGGER.error("[TellaRix] rod failed to fire", x);
            }
        }
    }

    /** Fire the rod at its spot and use it up. */
    private static void fire(class_3222 player, class_1268 hand,
                             class_1799 stack, class_2487 t) {
        // The kind is never null here, because every caller has already passed the stack through
        // tag(). count defaults to 10 and is clamped to 1..500, so 0 becomes 1 and 900 becomes
        // 500. portals defaults to SQUARE_PORTALS and is held to 1..64. A missing aim flag means
        // aimed.
        Kind kind = Kind.byId(t.method_68564(TAG_KIND, ""));
        int count = Math.max(1, Math.min(500, t.method_68083(TAG_COUNT, 10)));
        boolean aimed = t.method_68566(TAG_AIM, true);
        int portals = Math.max(1, Math.min(64, t.method_68083(TAG_PORTALS, SQUARE_PORTALS)));
        class_243 spot = aimed ? aim(player) : player.method_73189();
        class_3218 level = player.method_51469();
        // Every spawn below uses this player-derived source placed at the spot, not at the player.
        class_2168 src = player.method_64396()
                            .method_9208(spot).method_9217();
        if (kind == Kind.TEAM_ORBITAL || kind == Kind.TEAM_PORTAL) {
            String team = t.method_68564(TAG_TEAM, "");
            String kit = t.method_68564(TAG_KIT, "");
            // A team removed after the rod was made ends the fire before the sound and before the
            // rod is used up, so the player keeps the rod.
            if (!TeamManager.exists(team)) {
                player.method_64398(VexText.literal("§c[TellaRix] Team " + team + " no longer exists."));
                return;
            }
            String k = kit.isEmpty() ? null : kit;
            // Each call spawns one bot for the team, with the kit or, when k is null, with the
            // bots' own gear.
            Consumer<class_243> one =
                    at -> TellaRixCommand.panelSpawn(src, 1, k, team, at);
            if (kind == Kind.TEAM_ORBITAL) {
                // Team orbital rods spawn the bots at launch and release each one where its pearl
                // lands.
                fireHeldPearls(level, spot, count, one);
            } else {
                TellaRixCommand.teamPortals(src, spot, count, portals, PORTAL_LIFT, one);
                dropZone(level, spot);
            }
        } else if (kind == Kind.PEARLCANNON) {
            firePearls(level, spot, count, TellaRixCommand.plainNullSoldiers(src));
        } else {
            TellaRixCommand.plainNullPortals(src, spot, count, portals);
            dropZone(level, spot);
        }
        // The sound plays at the player's position, not at the spot.
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_15210, class_3419.field_15248, 1.0f, 0.6f);
        level.method_8421(player, hand == class_1268.field_5808 ? (byte) 47 : (byte) 48);
        // Only reached when the fire went ahead, so a rod is used up only by a real firing.
        stack.method_7934(1);
    }

    /** A spot bots were dropped at, watched for a while after. */
    private static final class DropZone {
        /**
         * floor is the ground height found under the drop, and left counts down from
         * DROP_ZONE_TICKS.
         */
        final class_3218 level;
        final double x, z, floor;
        int left = DROP_ZONE_TICKS;

        DropZone(class_3218 level,
                 class_243 at) {
            this.level = level;
            this.x = at.field_1352;
            this.z = at.field_1350;
            this.floor = at.field_1351;
        }
    }

    /**
     * dropZone adds to this list and tickZones removes from it, each under the list's lock.
     */
    private static final List<DropZone> ZONES = new ArrayList<>();

    /** Start watching the ground under a drop. */
    private static void dropZone(class_3218 level,
                                 class_243 spot) {
        // The zone is anchored to the ground under the spot, so the height band in tickZones is
        // measured from the ground and not from the aimed point.
        class_243 ground = standable(level,
                spot.field_1352, spot.field_1351, spot.field_1350);
        synchronized (ZONES) {
            ZONES.add(new DropZone(level, ground));
        }
    }

    /**
     * While a drop zone lasts, tracked bots in the air above it have their fall reset;
     * zones that have run out are dropped.
     */
    private static void tickZones() {
        synchronized (ZONES) {
            if (ZONES.isEmpty()) return;
            // Walking backwards lets expired zones be removed by index without skipping the next
            // one.
            for (int i = ZONES.size() - 1; i >= 0; i--) {
                DropZone z = ZONES.get(i);
                // left drops before the test, so a zone that starts at 1200 is watched for 1199
                // ticks and removed on the 1200th.
                if (--z.left <= 0) {
                    ZONES.remove(i);
                    continue;
                }
                for (class_3222 p : z.level.method_18456()) {
                    if (p.method_24828()) continue;
                    // The band runs from 4 below the floor to PORTAL_LIFT + 8 = 23 above it.
                    // Players outside it, or more than 16 blocks away horizontally, are skipped,
                    // and only tracked bots get method_38785.
                    if (p.method_23318() < z.floor - 4 || p.method_23318() > z.floor + PORTAL_LIFT + 8) continue;
                    double dx = p.method_23317() - z.x, dz = p.method_23321() - z.z;
                    if (dx * dx + dz * dz > RANGE) continue;
                    if (BotManager.isTrackedBotName(p.method_7334().name())) {
                        p.method_38785();
                    }
                }
            }
        }
    }

    /** An ender pearl in flight, and what lands where it comes down. */
    private static final class Flight {
        final class_1297 pearl;
        final class_3218 level;
        final Consumer<class_243> soldier;
        /**
         * last is updated every tick the pearl is still in flight, so it holds the final position
         * seen, which becomes the landing point.
         */
        class_243 last;
        int age;

        Flight(class_1297 pearl,
               class_3218 level,
               Consumer<class_243> soldier) {
            this.pearl = pearl;
            this.level = level;
            this.soldier = soldier;
            this.last = pearl.method_73189();
        }
    }

    /**
     * launch adds to this list, serverTick removes landed or expired flights, and clear empties
     * it, each under the list's lock.
     */
    private static final List<Flight> FLYING = new ArrayList<>();

    private static void firePearls(class_3218 level,
                                   class_243 spot, int count,
                                   Consumer<class_243> soldier) {
        firePearls(level, spot, count, soldier, null);
    }

    /**
     * The cannon. Pearls start in a square above the spot, each at a slightly random
     * height, and fall straight down. {@code perPearl}, when given, picks what lands with
     * each pearl from its column on the ground.
     */
    private static void firePearls(class_3218 level,
                                   class_243 spot, int count,
                                   Consumer<class_243> soldier,
                                   Function<class_243,
                                           Consumer<class_243>> perPearl) {
        // Pearls fill a side-by-side square row by row. For count 10, side is 4 and half is 2.4,
        // so the x offsets are -2.4, -0.8, 0.8 and 2.4, and the third row holds only two pearls.
        int side = (int) Math.ceil(Math.sqrt(count));
        double half = (side - 1) * PEARL_GAP / 2.0;
        double y = spot.field_1351 + PEARL_HEIGHT;
        class_243 motion = new class_243(0.0, -0.15, 0.0);
        for (int i = 0; i < count; i++) {
            double x = spot.field_1352 - half + (i % side) * PEARL_GAP;
            double z = spot.field_1350 - half + (i / side) * PEARL_GAP;
            // dy is uniform between -0.8 and 0.8, so pearls start between 24.2 and 25.8 above the
            // spot.
            double dy = (ThreadLocalRandom.current().nextDouble() * 2 - 1) * PEARL_JITTER;
            // When perPearl is given, it is called once per pearl at launch with the pearl's
            // column at the spot's height, and its result replaces soldier.
            var land = perPearl == null ? soldier : perPearl.apply(
                    new class_243(x, spot.field_1351, z));
            launch(level, new class_243(x, y + dy, z), motion, land);
        }
    }

    /**
     * One pearl per bot: each bot is spawned held and released where its pearl lands.
     */
    private static void fireHeldPearls(class_3218 level,
                                       class_243 spot, int count,
                                       Consumer<class_243> soldier) {
        // soldier is null here, because perPearl always supplies the landing action.
        firePearls(level, spot, count, null, ground -> {
            // The bot is spawned now, while the pearl is launched; its names are kept and released
            // at the landing point.
            List<String> names = BotManager.holding(() -> soldier.accept(ground));
            return at -> BotManager.releaseHeld(names, at);
        });
    }

    private static void launch(class_3218 level,
                               class_243 from,
                               class_243 motion,
                               Consumer<class_243> soldier) {
        // The pearl type is looked up by id. If the type or the created entity is missing, the
        // fallback below runs at once.
        class_1299<?> type = class_7923.field_41177
                .method_17966(class_2960.method_60656("ender_pearl")).orElse(null);
        class_1297 pearl = type == null ? null
                : type.method_5883(level, class_3730.field_16461);
        if (pearl == null) {
            // No pearl entity: land the soldier on the ground below rather than lose them.
            soldier.accept(standable(level, from.field_1352, from.field_1351 - PEARL_HEIGHT, from.field_1350));
            return;
        }
        // The motion comes from firePearls, 0.15 straight down, and the flight is tracked only
        // after the entity is added.
        pearl.method_5814(from.field_1352, from.field_1351, from.field_1350);
        pearl.method_18799(motion);
        level.method_8649(pearl);
        level.method_43128(null, from.field_1352, from.field_1351, from.field_1350, class_3417.field_14757,
                class_3419.field_15254, 1.0f, 0.5f);
        synchronized (FLYING) {
            FLYING.add(new Flight(pearl, level, soldier));
        }
    }

    /**
     * Called every server tick: armed rods, drop zones, then pearls that have landed or
     * flown too long.
     */
    public static void serverTick(MinecraftServer server) {
        // Armed rods and zones are ticked before the early return, so they still run when no pearl
        // is flying.
        tickArmed(server);
        tickZones();
        List<Flight> landed = null;
        synchronized (FLYING) {
            if (FLYING.isEmpty()) return;
            for (int i = FLYING.size() - 1; i >= 0; i--) {
                Flight f = FLYING.get(i);
                f.age++;
                // A flight ends when method_31481 is true or when it reaches PEARL_MAX_FLIGHT
                // ticks, and a pearl still flying then is removed here. Either way, last is the
                // position used for the landing.
                if (f.pearl.method_31481() || f.age >= PEARL_MAX_FLIGHT) {
                    if (!f.pearl.method_31481()) f.pearl.method_31472();
                    if (landed == null) landed = new ArrayList<>();
                    // Flights are taken out under the lock but landed after it, as in tickArmed.
                    landed.add(FLYING.remove(i));
                } else {
                    f.last = f.pearl.method_73189();
                }
            }
        }
        if (landed == null) return;
        for (Flight f : landed) {
            try {
                // Each landing finds the ground under last, shows particles and a sound, then runs
                // the callback. A failure is logged and the other landings go on.
                class_243 at = standable(f.level, f.last.field_1352, f.last.field_1351, f.last.field_1350);
                f.level.method_65096(class_2398.field_11214,
                        at.field_1352, at.field_1351 + 1, at.field_1350, 40, 0.3, 0.8, 0.3, 0.6);
                f.level.method_65096(class_2398.field_23190,
                        at.field_1352, at.field_1351 + 0.2, at.field_1350, 15, 0.4, 0.1, 0.4, 0.05);
                f.level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                        class_3417.field_14879, class_3419.field_15251, 1.0f, 0.7f);
                f.soldier.accept(at);
            } catch (Throwable t) {
                TellaRix.LOGGER.error("[TellaRix] null pearl landing failed", t);
            }
        }
    }

    /** Drop all pearls in flight, armed rods and drop zones. */
    public static void clear() {
        // Only the tracked lists are emptied. Pearl entities already in the world stay there, but
        // nothing spawns when they land.
        synchronized (FLYING) {
            FLYING.clear();
        }
        synchronized (ARMED) {
            ARMED.clear();
        }
        synchronized (ZONES) {
            ZONES.clear();
        }
    }

    /** Where a bot should stand: the ground under the given point. */
    private static class_243 standable(
            class_3218 level, double x, double y, double z) {
        // Floors x and z to a block column and searches from a height raised by 0.01, so a value
        // such as 63.999 floors to 64 and not 63. x and z keep their fractions; only y is replaced
        // by the ground height.
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        int gy = NullPortals.ground(level, bx, (int) Math.floor(y + 0.01), bz);
        return new class_243(x, gy, z);
    }

    private static class_243 aim(class_3222 player) {
        // Only a block hit counts, and the spot comes from the position next to the hit block
        // given by method_10084. Entity hits and misses fall through to the player's own position.
        var hit = player.method_5745(RANGE, 1.0f, false);
        if (hit.method_17783() == class_239.class_240.field_1332) {
            class_2338 at = ((class_3965) hit).method_17777();
            return class_243.method_24955(at.method_10084());
        }
        // No block targeted: where the player stands.
        return player.method_73189();
    }
}
