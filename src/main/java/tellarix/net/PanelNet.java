/*
 * Runs the server half of the panel exchange: action() checks permission, perform() dispatches the
 * verb, handlers report through NOTICE, and a fresh snapshot always follows. snapshot() takes the
 * pending notice out of NOTICE, so each message appears once, and reads VIEWING to pick which
 * kit's slots to include. Commands run through capture(), whose source merges their chat output
 * into NOTICE before that reply is built. Both maps are concurrent and keyed by player UUID.
 */
package tellarix.net;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2902;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.api.TellaRixApi;
import tellarix.bot.BotManager;
import tellarix.command.TellaRixCommand;
import tellarix.kit.KitManager;
import tellarix.nick.SkinStorage;
import tellarix.platform.Internals;
import tellarix.team.TeamManager;

/** Server side of the control panel: builds the snapshots sent to the client
 *  and carries out the actions it sends back. */
public final class PanelNet {

    private PanelNet() {}

    /**
     * Each bot's gear list follows this order; the reader keeps at most eight gear entries, so two
     * more slots fit before any are lost.
     */
    private static final class_1304[] GEAR = {class_1304.field_6169, class_1304.field_6174,
            class_1304.field_6172, class_1304.field_6166, class_1304.field_6173, class_1304.field_6171};

    /** The kit each player's panel is viewing, by player UUID. */
    private static final Map<UUID, String> VIEWING = new ConcurrentHashMap<>();

    /** Feedback from each player's last action, shown once as the panel's notice. */
    private static final Map<UUID, String> NOTICE = new ConcurrentHashMap<>();

    /** Sends a snapshot opening {@code tab} if the player has the panel client.
     *  Returns whether it was sent. */
    public static boolean open(class_3222 player, int tab) {
        if (player == null || !Internals.get().hasPanelClient(player)) return false;
        return send(player, tab);
    }

    /** Builds and sends a snapshot. Returns whether it was sent. */
    private static boolean send(class_3222 player, int open) {
        // Catching Throwable turns any failure in building, probing or sending into a log line and
        // false; perform calls this outside its own try.
        try {
            PanelSnapshot s = snapshot(player, open);
            // Encode once here first, so a snapshot that cannot be written
            // fails inside this try block instead of on the connection.
            FriendlyProbe.check(s);
            Internals.get().sendPanel(player, s);
            return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] control panel snapshot failed", t);
            return false;
        }
    }

    /** Collects bots, teams, kits and skins for one player. Strings are cut to
     *  their codec length when written; the bot list keeps the nearest bots
     *  when it is too long. */
    private static PanelSnapshot snapshot(class_3222 player, int open) {
        MinecraftServer server = player.method_51469().method_8503();
        List<PanelSnapshot.Bot> bots = new ArrayList<>();
        for (String name : TellaRixApi.listBots()) {
            class_3222 b = BotManager.resolvePlayerOrBotByName(server, name);
            if (b == null) continue;
            TeamManager.BotTeam team = TeamManager.getTeamForBot(name);
            List<String> gear = new ArrayList<>(GEAR.length);
            for (class_1304 s : GEAR) gear.add(id(b.method_6118(s)));
            bots.add(new PanelSnapshot.Bot(name,
                    team == null ? "" : team.getName(),
                    b.method_6032(), b.method_6063(), b.method_6067(),
                    b.method_6096(), b.method_7344().method_7586(),
                    b.method_23317(), b.method_23318(), b.method_23321(),
                    b.method_51469().method_27983().method_29177().toString(),
                    orEmpty(BotManager.getAttackTarget(name)),
                    orEmpty(BotManager.getFollowTarget(name)),
                    gear));
        }
        // Too many bots: keep the nearest MAX_BOTS.
        if (bots.size() > PanelSnapshot.MAX_BOTS) {
            // Sorting by distance from the viewer keeps the closest bots: with 450 bots, the 50
            // farthest are dropped. The sublist is copied into its own list.
            bots.sort(Comparator.comparingDouble(
                    b -> player.method_5649(b.x(), b.y(), b.z())));
            bots = new ArrayList<>(bots.subList(0, PanelSnapshot.MAX_BOTS));
        }
        List<String> teams = new ArrayList<>(TeamManager.teamNames());
        teams.sort(String.CASE_INSENSITIVE_ORDER);
        List<String> kits = new ArrayList<>(KitManager.list(server));
        kits.sort(String.CASE_INSENSITIVE_ORDER);
        List<String> skins = new ArrayList<>(SkinStorage.list(server));
        skins.sort(String.CASE_INSENSITIVE_ORDER);
        // Skins and kits are cut only after sorting, so the 200 and 300 kept are the
        // alphabetically first; the team list is not cut here.
        if (skins.size() > 200) skins = new ArrayList<>(skins.subList(0, 200));
        if (kits.size() > 300) kits = new ArrayList<>(kits.subList(0, 300));
        List<PanelSnapshot.Team> info = new ArrayList<>();
        for (String t : teams) {
            TeamManager.BotTeam team = TeamManager.get(t);
            // A team gone between teamNames() and get() is skipped, so teamInfo can be shorter
            // than teams.
            if (team == null) continue;
            List<String> players = new ArrayList<>(team.getPlayerNames());
            players.sort(String.CASE_INSENSITIVE_ORDER);
            info.add(new PanelSnapshot.Team(team.getName(), team.getBotNames().size(), players));
        }
        // remove, not get, makes the notice one-shot; the next snapshot carries "" unless a new
        // action sets one.
        String notice = NOTICE.remove(player.method_5667());
        return new PanelSnapshot(open, notice == null ? "" : notice,
                player.method_23317(), player.method_23318(), player.method_23321(),
                bots, teams, kits, skins, info, kitView(server, VIEWING.get(player.method_5667())));
    }

    /** Contents of the kit the player is viewing, or NONE. */
    private static PanelSnapshot.KitView kitView(MinecraftServer server, String name) {
        // No viewed kit, a kit deleted since it was chosen, or a failed load all give NONE, so a
        // stale VIEWING entry yields an empty view.
        if (name == null || !KitManager.exists(server, name)) return PanelSnapshot.KitView.NONE;
        class_1799[] stacks = KitManager.load(server, name);
        if (stacks == null) return PanelSnapshot.KitView.NONE;
        List<PanelSnapshot.Slot> slots = new ArrayList<>(PanelSnapshot.KIT_SLOTS);
        // Always yields exactly KIT_SLOTS entries: a short array is padded with ("", 0, "") slots
        // and stacks past index 40 are ignored.
        for (int i = 0; i < PanelSnapshot.KIT_SLOTS; i++) {
            class_1799 s = i < stacks.length ? stacks[i] : null;
            slots.add(s == null || s.method_7960()
                    ? new PanelSnapshot.Slot("", 0, "")
                    : new PanelSnapshot.Slot(id(s), s.method_7947(), slotInfo(s)));
        }
        return new PanelSnapshot.KitView(name, slots);
    }

    /**
     * Joins the custom name, if any, and the enchantments with " · "; entries without a registry
     * key are skipped. A key path fire_aspect at level 2 becomes "Fire aspect 2".
     */
    private static String slotInfo(class_1799 s) {
        StringBuilder sb = new StringBuilder();
        // Named items show their name.
        if (s.method_57826(class_9334.field_49631)) {
            sb.append(s.method_7964().getString());
        }
        // Enchanted books keep theirs as stored enchantments, so fall back to those.
        var enc = s.method_58694(class_9334.field_49633);
        // The second component is read only when the first is absent or empty, so an item holding
        // both shows only the first.
        if (enc == null || enc.method_57543()) {
            enc = s.method_58694(class_9334.field_49643);
        }
        if (enc != null && !enc.method_57543()) {
            StringBuilder e = new StringBuilder();
            for (var h : enc.method_57534()) {
                var key = h.method_40230().orElse(null);
                if (key == null) continue;
                String path = key.method_29177().method_12832().replace('_', ' ');
                if (e.length() > 0) e.append(", ");
                e.append(Character.toUpperCase(path.charAt(0))).append(path.substring(1))
                        .append(' ').append(enc.method_57536(h));
            }
            if (sb.length() > 0 && e.length() > 0) sb.append(" · ");
            sb.append(e);
        }
        return sb.toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String id(class_1799 s) {
        return s == null || s.method_7960() ? "" : class_7923.field_41178.method_10221(s.method_7909()).toString();
    }

    // ── Actions ────────────────────────────────────────────────────────────

    /** Handles an action from the client; only players with permission
     *  level 2 may act. */
    public static void action(class_3222 player, PanelAction a) {
        if (player == null || a == null) return;
        // Null inputs and players below level 2 are dropped with no reply, unlike perform, which
        // always answers.
        if (!class_2170.method_71774(2)
                .test(player.method_64396())) return;
        perform(player, a);
    }

    /**
     * perform itself checks no permission; action applies the level-2 check before calling it.
     */
    public static void perform(class_3222 player, PanelAction a) {
        try {
            switch (a.verb()) {
                // Raw commands: only /tellarix and /tp are run, everything else is refused.
                case "cmd" -> {
                    // Only the first argument is used, trimmed, with one leading slash removed:
                    // "/tp @s 0 64 0" runs as "tp @s 0 64 0", while a bare "tellarix" lacks the
                    // space and is refused.
                    String cmd = a.args().isEmpty() ? "" : a.args().get(0).strip();
                    if (cmd.startsWith("/")) cmd = cmd.substring(1);
                    if (cmd.startsWith("tellarix ") || cmd.startsWith("tp ")) run(player, cmd);
                }
                case "spawn" -> spawn(player, a.args());
                case "setteam" -> setTeam(player, a.args());
                case "viewkit" -> {
                    // A missing or blank argument clears the viewed kit; any other name is stored
                    // unchecked and resolved later by kitView.
                    if (a.args().isEmpty() || a.args().get(0).isBlank())
                        VIEWING.remove(player.method_5667());
                    else VIEWING.put(player.method_5667(), a.args().get(0));
                }
                // Creates a new, empty team.
                case "newteam" -> newTeam(player, a.args());
                default -> {} // unknown verb: ignore, never interpret
            }
        } catch (Throwable t) {
            // Log the failure and show it as the notice.
            TellaRix.LOGGER.warn("[TellaRix] control panel action {} failed", a.verb(), t);
            // put replaces any feedback already merged in from captured command output, so only
            // the failure text is shown.
            NOTICE.put(player.method_5667(), "That did not work: " + t.getMessage());
        }
        // Sent even when the verb was ignored or failed, so the client always sees the latest
        // notice; send catches its own failures.
        send(player, 0);
    }

    /** spawn count kit|- team|- look|at [X Z]: spawns at the player, on the
     *  block they look at, or on top of column X Z within 256 blocks. */
    private static void spawn(class_3222 player, List<String> args) {
        // Fewer than four arguments or a non-numeric count returns silently, with no notice.
        if (args.size() < 4) return;
        int count;
        try { count = Integer.parseInt(args.get(0)); } catch (NumberFormatException e) { return; }
        String kit = "-".equals(args.get(1)) ? null : args.get(1);
        String team = "-".equals(args.get(2)) ? null : args.get(2);
        // This default point is kept unless look hits a block or at passes its checks; any other
        // mode word keeps it too.
        class_243 at = player.method_73189();
        if ("look".equals(args.get(3))) {
            class_239 hit =
                    player.method_5745(256.0, 1.0f, false);
            if (hit.method_17783() == class_239.class_240.field_1332) {
                at = class_243.method_24955(((class_3965) hit)
                        .method_17777().method_10084());
            }
        } else if ("at".equals(args.get(3)) && args.size() >= 6) {
            int x, z;
            try { x = Integer.parseInt(args.get(4)); z = Integer.parseInt(args.get(5)); }
            catch (NumberFormatException e) { return; }
            // Each axis is checked separately, so the area is a square: from x=100, x=356 is
            // allowed but x=357 is refused, silently.
            if (Math.abs(x - player.method_23317()) > 256 || Math.abs(z - player.method_23321()) > 256) return;
            // Y comes from the world heightmap for the column, and X and Z are centred: "at 10 -4"
            // gives 10.5, y, -3.5.
            int y = player.method_51469().method_8624(
                    class_2902.class_2903.field_13203, x, z);
            at = new class_243(x + 0.5, y, z + 0.5);
        }
        // The capturing source routes panelSpawn's feedback into the notice.
        TellaRixCommand.panelSpawn(capture(player), count, kit, team, at);
    }

    /** Moves a bot onto a team, or off every team with "-". */
    private static void setTeam(class_3222 player, List<String> args) {
        if (args.size() < 2) return;
        String bot = args.get(0);
        String team = args.get(1);
        if (!BotManager.isTrackedBotName(bot)) {
            NOTICE.put(player.method_5667(), bot + " is not a bot.");
            return;
        }
        if (!"-".equals(team) && !TeamManager.exists(team)) {
            NOTICE.put(player.method_5667(), "Team " + team + " no longer exists.");
            return;
        }
        // Removing from every team first means a moved bot never stays on its old team; "-" stops
        // after the removal.
        TeamManager.removeBotFromAllTeams(bot);
        if (!"-".equals(team)) TeamManager.addBotsToTeam(team, List.of(bot));
        SettingsPersistence.save(player.method_51469().method_8503());
        NOTICE.put(player.method_5667(), "-".equals(team)
                ? bot + " left its team." : bot + " is now on " + team + ".");
    }

    /** Creates an empty team; names are 1-32 letters, digits, _ or -. */
    private static void newTeam(class_3222 player, List<String> args) {
        if (args.isEmpty()) return;
        // The name is trimmed before matching, so " red-1 " passes as "red-1"; 33 characters or an
        // inner space is refused.
        String name = args.get(0).strip();
        if (!name.matches("[A-Za-z0-9_\\-]{1,32}")) {
            NOTICE.put(player.method_5667(), "A team name is 1-32 letters, digits, _ or -.");
            return;
        }
        if (TeamManager.exists(name)) {
            NOTICE.put(player.method_5667(), "There is already a team " + name + ".");
            return;
        }
        TeamManager.getOrCreate(name);
        SettingsPersistence.save(player.method_51469().method_8503());
        NOTICE.put(player.method_5667(), "Made team " + name + ".");
    }

    /** Runs a command as the player, with its feedback captured into the notice. */
    private static void run(class_3222 player, String cmd) {
        // The command runs with the capturing source, not the player's own, so its output becomes
        // the notice.
        player.method_51469().method_8503().method_3734().method_44252(capture(player), cmd);
    }

    private static class_2168 capture(class_3222 player) {
        UUID id = player.method_5667();
        // Only the UUID is captured, not the player. Each message loses section-sign colour codes
        // and the "[TellaRix] " prefix, has newlines turned to spaces, and is appended with " · "
        // until the stored text passes 280 characters; later ones are then dropped.
        return Internals.get().capturingSource(player, c -> {
            String text = c.getString().replaceAll("§.", "").replace("[TellaRix] ", "").strip();
            if (!text.isEmpty()) NOTICE.merge(id, text.replace('\n', ' '),
                    (a, b) -> a.length() > 280 ? a : a + " · " + b);
        });
    }

    /** Encodes a snapshot into a scratch buffer to prove it can be written. */
    private static final class FriendlyProbe {
        /**
         * Encoding errors propagate to send's catch; finally releases the scratch buffer either
         * way.
         */
        static void check(PanelSnapshot s) {
            class_2540 buf =
                    new class_2540(Unpooled.buffer());
            try {
                PanelSnapshot.CODEC.encode(buf, s);
            } finally {
                buf.release();
            }
        }
    }
}
