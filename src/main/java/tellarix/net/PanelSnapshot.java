/*
 * Carries the panel state from server to client on the tellarix:panel2 channel. write and read walk
 * the same fields in the same order with the same length limits, so a change to one must be
 * mirrored in the other. Strings are cut on write, while bot, gear, player and slot counts are
 * capped on read; team, kit and skin counts are read uncapped. PanelNet fills the record and trims
 * bots, kits and skins before it reaches the codec.
 */
package tellarix.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Server -> client: the state the control panel draws, sent when the panel
 *  opens and after every action. Lists are capped on the wire. */
public record PanelSnapshot(
        int open,                 // which tab to open
        String notice,            // what happened with the player's last action, or ""
        double px, double py, double pz,
        List<Bot> bots,
        List<String> teams, List<String> kits, List<String> skins,
        List<Team> teamInfo,      // every team, with its player roster
        KitView kit               // only the kit a tab is viewing (see PanelNet.VIEWING)
) implements class_8710 {

    /**
     * Empty strings mean no team, attack target or follow target; gear holds item ids in
     * PanelNet's GEAR order, "" for an empty slot.
     */
    public record Bot(String name, String team, float health, float maxHealth,
                      float absorption, int armor, int food,
                      double x, double y, double z, String dim,
                      String target, String following, List<String> gear) {}

    /**
     * bots is only a count; players is the roster, of which at most 50 cross the wire.
     */
    public record Team(String name, int bots, List<String> players) {}

    /** One kit slot: item id, count and a short description. */
    public record Slot(String id, int count, String info) {}

    public record KitView(String name, List<Slot> slots) {
        /**
         * read never returns this instance, but records compare by value, so an empty view read
         * back still equals NONE.
         */
        public static final KitView NONE = new KitView("", List.of());
    }

    public static final class_2960 CHANNEL = class_2960.method_60654("tellarix:panel2");

    public static final class_8710.class_9154<PanelSnapshot> TYPE =
            new class_8710.class_9154<>(CHANNEL);

    /**
     * Tab numbers for open; perform sends 0, which names none of these.
     */
    public static final int BOTS = 1, SPAWN = 2, KITS = 3, TEAMS = 4, HOME = 5;
    /**
     * Every kit view PanelNet builds has exactly this many slots, and the codec never sends more.
     */
    public static final int KIT_SLOTS = 41;
    /**
     * Read cap for bots, and the size PanelNet trims to by distance.
     */
    public static final int MAX_BOTS = 400;

    /** Trims a string to the codec's maximum length; null becomes "". */
    private static String cut(String s, int max) {
        // Cuts by UTF-16 chars to the same limit passed to the write call: a 45-character name
        // with max 40 keeps its first 40.
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    public static final class_9139<class_2540, PanelSnapshot> CODEC = class_8710.method_56484(
            (value, buf) -> value.write(buf),
            PanelSnapshot::read);

    private void write(class_2540 buf) {
        buf.method_10804(open);
        buf.method_10788(cut(notice, 300), 300);
        buf.method_52940(px); buf.method_52940(py); buf.method_52940(pz);
        // Bot and gear counts are written as given; PanelNet keeps bots within MAX_BOTS and writes
        // six gear ids, inside the reader's caps of 400 and 8.
        buf.method_10804(bots.size());
        for (Bot b : bots) {
            buf.method_10788(cut(b.name(), 40), 40); buf.method_10788(cut(b.team(), 40), 40);
            buf.method_52941(b.health()); buf.method_52941(b.maxHealth());
            buf.method_52941(b.absorption()); buf.method_10804(b.armor()); buf.method_10804(b.food());
            buf.method_52940(b.x()); buf.method_52940(b.y()); buf.method_52940(b.z());
            buf.method_10788(cut(b.dim(), 64), 64);
            buf.method_10788(cut(b.target(), 40), 40);
            buf.method_10788(cut(b.following(), 40), 40);
            buf.method_10804(b.gear().size());
            for (String g : b.gear()) buf.method_10788(cut(g, 80), 80);
        }
        buf.method_10804(teams.size());
        for (String t : teams) buf.method_10788(cut(t, 40), 40);
        buf.method_10804(kits.size());
        for (String k : kits) buf.method_10788(cut(k, 64), 64);
        buf.method_10804(skins.size());
        for (String k : skins) buf.method_10788(cut(k, 64), 64);
        buf.method_10804(teamInfo.size());
        for (Team t : teamInfo) {
            buf.method_10788(cut(t.name(), 40), 40);
            buf.method_10804(t.bots());
            // The player count is capped at 50 here and on read alike, so both sides agree on how
            // many strings follow.
            int np = Math.min(t.players().size(), 50);
            buf.method_10804(np);
            for (int i = 0; i < np; i++) buf.method_10788(cut(t.players().get(i), 40), 40);
        }
        // A null kit is written as NONE: an empty name and a zero slot count.
        KitView kv = kit == null ? KitView.NONE : kit;
        buf.method_10788(cut(kv.name(), 64), 64);
        int ns = Math.min(kv.slots().size(), KIT_SLOTS);
        buf.method_10804(ns);
        for (int i = 0; i < ns; i++) {
            Slot sl = kv.slots().get(i);
            buf.method_10788(cut(sl.id(), 80), 80);
            buf.method_10804(sl.count());
            buf.method_10788(cut(sl.info(), 160), 160);
        }
    }

    /** Bot, gear, player and slot counts are capped on read as well. */
    private static PanelSnapshot read(class_2540 buf) {
        // Mirrors write field by field; one misread shifts every later field.
        int open = buf.method_10816();
        String notice = buf.method_10800(300);
        double px = buf.readDouble(), py = buf.readDouble(), pz = buf.readDouble();
        // Clamping here and for gear, players and slots below bounds how large each list is
        // allocated.
        int n = Math.min(buf.method_10816(), MAX_BOTS);
        List<Bot> bots = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String name = buf.method_10800(40), team = buf.method_10800(40);
            float hp = buf.readFloat(), max = buf.readFloat(), abs = buf.readFloat();
            int armor = buf.method_10816(), food = buf.method_10816();
            double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
            String dim = buf.method_10800(64);
            String target = buf.method_10800(40), following = buf.method_10800(40);
            int g = Math.min(buf.method_10816(), 8);
            List<String> gear = new ArrayList<>(g);
            for (int j = 0; j < g; j++) gear.add(buf.method_10800(80));
            bots.add(new Bot(name, team, hp, max, abs, armor, food, x, y, z, dim, target, following, gear));
        }
        // Team, kit and skin counts are taken as read, with no cap.
        int t = buf.method_10816();
        List<String> teams = new ArrayList<>(t);
        for (int i = 0; i < t; i++) teams.add(buf.method_10800(40));
        int k = buf.method_10816();
        List<String> kits = new ArrayList<>(k);
        for (int i = 0; i < k; i++) kits.add(buf.method_10800(64));
        int sk = buf.method_10816();
        List<String> skins = new ArrayList<>(sk);
        for (int i = 0; i < sk; i++) skins.add(buf.method_10800(64));
        int ti = buf.method_10816();
        List<Team> info = new ArrayList<>(ti);
        for (int i = 0; i < ti; i++) {
            String name = buf.method_10800(40);
            int nb = buf.method_10816();
            int np = Math.min(buf.method_10816(), 50);
            List<String> players = new ArrayList<>(np);
            for (int j = 0; j < np; j++) players.add(buf.method_10800(40));
            info.add(new Team(name, nb, players));
        }
        String kitName = buf.method_10800(64);
        int ns = Math.min(buf.method_10816(), KIT_SLOTS);
        List<Slot> slots = new ArrayList<>(ns);
        // Java evaluates arguments left to right, so id, count and info are read in wire order.
        for (int i = 0; i < ns; i++) slots.add(new Slot(buf.method_10800(80), buf.method_10816(), buf.method_10800(160)));
        // Always builds a KitView, so kit is never null on the client.
        return new PanelSnapshot(open, notice, px, py, pz, bots, teams, kits, skins, info, new KitView(kitName, slots));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
