/*
 * Lays out, draws and hit-tests the control panel in panel pixels, with no game types: the screen
 * supplies the drawing (Canvas) and the way to the server and the client's world (Host). The header
 * holds PanelSnapshot's five tabs, the footer the notice of the last action. Each draw records where
 * its buttons, rows, fields and lists are; a click or a scroll first lays the panel out again without
 * drawing, so input meets what the current data shows, then acts on what is under the mouse. Changes
 * go to the server as PanelActions, and the snapshot that answers redraws the panel.
 *   BOTS   each bot's team, health, armour, food, gear and position; the selected one in detail, with
 *          its model, targets, gear names and go-to, bring-here (tp) and despawn.
 *   SPAWN  count, kit, team and where: at me, where I look, or at X Z, typed or picked on the terrain
 *          map, which covers the 256 blocks each way that a spawn may be from the player.
 *   KITS   the kits; the viewed kit's 41 slots laid out as an inventory and listed with item names
 *          and enchantments; saving my inventory as a kit.
 *   TEAMS  the teams with bot counts and player rosters; bots clicked onto or off the selected team;
 *          a new team.
 *   HOME   where I am, the counts, the skins, and a command line for /tellarix and /tp, which
 *          CommandTree checks (what may follow, or why not) and completes with Tab.
 */
package tellarix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import tellarix.net.PanelAction;
import tellarix.net.PanelSnapshot;

/**
 * Keeps the panel's state between draws: the open tab, the selections, the spawn choices, the text
 * fields and focus, the scroll offsets and the cached terrain map. The hits and areas lists
 * describe only the latest layout, because each draw clears and refills them.
 */
public final class ControlPanelUi {
    /** What the screen does for the ui. */
    public interface Host {
        void close();
        void send(PanelAction action);
        /**
         * The player's own name, which the tp buttons and the Home greeting use.
         */
        String me();
        /** The map colour (ARGB) of the surface at a block column, 0 when unknown. */
        int terrain(int blockX, int blockZ);
    }

    /** Drawing and measuring in panel pixels, and the game's items and players. */
    public interface Canvas {
        void fill(int x0, int y0, int x1, int y1, int argb);
        void text(int x, int y, String s, int argb);
        int width(String s);
        /**
         * Shortens a string to fit max pixels; every caller passes a width in pixels.
         */
        String trim(String s, int max);
        void item(String id, int x, int y);
        void itemCount(String id, int count, int x, int y);
        String itemName(String id);
        /**
         * Draws a bot's model in the box; false means it could not, and the Bots tab then prints
         * "not in view".
         */
        boolean entity(String name, int x0, int y0, int x1, int y1, int scale, int mouseX, int mouseY);
    }

    /**
     * Button i selects tab i + 1, which draw's switch compares with PanelSnapshot's tab numbers;
     * any other value draws the Bots tab.
     */
    private static final String[] TABS = {"Bots", "Spawn", "Kits", "Teams", "Home"};
    /**
     * Labels for a bot's gear entries by index; the detail pane labels at most these six.
     */
    private static final String[] GEAR = {"Head", "Chest", "Legs", "Feet", "Hand", "Offhand"};
    private static final int BG = 0xF0181820, BAR = 0xFF2C2C40, PANE = 0xFF202030, BUTTON = 0xFF383850,
            LIT = 0xFF505070, SEL = 0xFF3A3A60, HOVER = 0x30FFFFFF, WHITE = 0xFFFFFFFF, GREY = 0xFF999999,
            YELLOW = 0xFFFFFF88, RED = 0xFFFF5555, GREEN = 0xFF55FF55, MAGIC = 0xFFC080FF;
    /**
     * TOP is where content starts below the tab bar, ROW a plain list row's height, CELLS the
     * terrain map's cells per side, and RANGE the blocks each way the map covers and a spawn may
     * be placed. With these values one map cell spans 2 * 256 / 64 = 8 blocks.
     */
    private static final int TOP = 24, ROW = 12, CELLS = 64, RANGE = 256;
    /**
     * The GLFW key codes that key() receives.
     */
    private static final int ENTER = 257, TAB = 258, BACKSPACE = 259, KP_ENTER = 335;

    /**
     * A clickable rectangle, half-open on its right and bottom edges; the code also builds
     * throwaway Hits with a null action just to test hovering.
     */
    private record Hit(int x0, int y0, int x1, int y1, Runnable action) {
        boolean in(int x, int y) { return x >= x0 && x < x1 && y >= y0 && y < y1; }
    }

    /** A scrolling list: which scroll offset it moves and how far. */
    private record Area(int x0, int y0, int x1, int y1, int index, int max) {}

    private interface Row { void draw(int index, int y); }

    /** A text field: its text, the pattern each typed character must match, its length cap and what Enter does. */
    private static final class Field {
        String text;
        final String chars;
        final int max;
        final Runnable enter;

        Field(String text, String chars, int max, Runnable enter) {
            this.text = text; this.chars = chars; this.max = max; this.enter = enter;
        }
    }

    private final Host host;
    private PanelSnapshot data;
    private int w = 640, h = 360, tab = PanelSnapshot.BOTS;
    private String notice = "";
    private int noticeColour = YELLOW;

    private final List<Hit> hits = new ArrayList<>();
    private final List<Area> areas = new ArrayList<>();
    /**
     * One scroll offset per list; the lists use indices 0 to 6.
     */
    private final int[] scroll = new int[8];
    private int mx, my;
    /** The canvas of the last real draw, which measures text for layouts made without drawing. */
    private Canvas real;
    /**
     * A canvas that draws nothing, used by layout(). It measures with the last real canvas, so
     * widths match what was drawn, and it falls back to 6 pixels per character before any real
     * draw.
     */
    private final Canvas measure = new Canvas() {
        public void fill(int x0, int y0, int x1, int y1, int argb) {}
        public void text(int x, int y, String s, int argb) {}
        public int width(String s) { return real != null ? real.width(s) : 6 * s.length(); }
        public String trim(String s, int max) { return real != null ? real.trim(s, max) : s; }
        public void item(String id, int x, int y) {}
        public void itemCount(String id, int count, int x, int y) {}
        public String itemName(String id) { return real != null ? real.itemName(id) : id; }
        public boolean entity(String n, int x0, int y0, int x1, int y1, int s, int mx, int my) { return false; }
    };

    private String selectedBot, selectedTeam, spawnKit, spawnTeam;
    /** 0 at me, 1 where I look, 2 at X Z. */
    private int mode;
    /**
     * Typing and the minus and plus buttons both edit this text. A blank or unparsable count is
     * read as 1 when spawning.
     */
    private final Field count = new Field("1", "[0-9]", 2, this::spawn);
    private final Field spawnX = new Field("", "[-0-9]", 8, this::spawn);
    private final Field spawnZ = new Field("", "[-0-9]", 8, this::spawn);
    private final Field kitName = new Field("", "[A-Za-z0-9_-]", 32, this::saveKit);
    private final Field teamName = new Field("", "[^\\p{Cntrl}]", 40, this::newTeam);
    private final Field command = new Field("", "[^\\p{Cntrl}]", 250, this::runCommand);
    /**
     * The field that receives typed text and keys; null makes typed() and key() decline the input.
     */
    private Field focus;

    /** Terrain colours by map cell around (mapX, mapZ), the map's north-west corner in blocks. */
    private int[] terrain;
    private int mapX, mapZ;
    /**
     * The raw command text that step was worked out for, so CommandTree.inspect runs again only
     * after an edit.
     */
    private String inspected;
    private CommandTree.Step step;
    /**
     * Shown on the Home tab only while Tab found more than one match.
     */
    private List<String> completions = List.of();

    public ControlPanelUi(Host host, PanelSnapshot data) {
        this.host = host;
        accept(data);
    }

    /** New data: open names a tab (0 keeps the current one); the notice replaces the last. */
    public void accept(PanelSnapshot data) {
        this.data = data;
        if (data.open() > 0) tab = data.open();
        notice = data.notice();
        noticeColour = YELLOW;
    }

    public void resize(int w, int h) {
        this.w = w;
        this.h = h;
    }

    // ── Drawing ─────────────────────────────────────────────────────────────

    public void draw(Canvas c, int mouseX, int mouseY) {
        // layout() draws with measure, and this keeps it from replacing the real canvas that
        // measure borrows its widths from.
        if (c != measure) real = c;
        hits.clear();
        areas.clear();
        mx = mouseX;
        my = mouseY;
        c.fill(0, 0, w, h, BG);
        c.fill(0, 0, w, 20, BAR);
        for (int i = 0; i < TABS.length; i++) {
            int t = i + 1;
            button(c, 4 + i * 62, 3, 58, TABS[i], tab == t, () -> tab = t);
        }
        // Lights the close box while the mouse is over it; its clickable Hit is added on the next
        // line.
        c.text(w - 12, 6, "x", new Hit(w - 16, 0, w, 20, null).in(mx, my) ? RED : GREY);
        hits.add(new Hit(w - 16, 0, w, 20, host::close));
        switch (tab) {
            case PanelSnapshot.SPAWN -> spawnTab(c);
            case PanelSnapshot.KITS -> kitsTab(c);
            case PanelSnapshot.TEAMS -> teamsTab(c);
            case PanelSnapshot.HOME -> homeTab(c);
            default -> botsTab(c);
        }
        c.fill(0, h - 14, w, h, BAR);
        c.text(6, h - 11, c.trim(notice, w - 12), noticeColour);
    }

    /**
     * A table of every bot on the left, and a 190-pixel detail pane on the right for the selected
     * bot.
     */
    private void botsTab(Canvas c) {
        List<PanelSnapshot.Bot> bots = data.bots();
        if (bots.isEmpty()) {
            c.text(8, TOP + 4, "No bots yet: spawn some on the Spawn tab.", GREY);
            return;
        }
        int split = w - 190;
        String[] heads = {"Name", "Team", "Health", "Arm Food", "Gear", "Where"};
        // The x position of each column; the row drawing below uses the same numbers.
        int[] cols = {8, 96, 156, 222, 272, 378};
        for (int i = 0; i < heads.length; i++) c.text(cols[i], TOP, heads[i], GREY);
        list(c, 4, TOP + 12, split - 4, h - 16, 20, bots.size(), 0, (i, y) -> {
            PanelSnapshot.Bot b = bots.get(i);
            // Selection is kept by name rather than by index, so it survives new snapshots that
            // reorder the list.
            row(c, 4, y, split - 4, 20, b.name().equals(selectedBot), () -> selectedBot = b.name());
            c.text(8, y + 6, c.trim(b.name(), 84), WHITE);
            c.text(96, y + 6, c.trim(b.team().isEmpty() ? "-" : b.team(), 56), GREY);
            health(c, 156, y + 5, b);
            c.text(222, y + 6, b.armor() + "  " + b.food(), WHITE);
            for (int g = 0; g < b.gear().size(); g++) c.item(b.gear().get(g), 272 + g * 17, y + 2);
            c.text(378, y + 6, c.trim((int) Math.floor(b.x()) + " " + (int) Math.floor(b.y()) + " " + (int) Math.floor(b.z()), split - 386), WHITE);
        });
        // A bot that left the snapshot yields null here, and the pane falls back to its prompt.
        PanelSnapshot.Bot b = bots.stream().filter(x -> x.name().equals(selectedBot)).findFirst().orElse(null);
        c.fill(split, TOP, w - 4, h - 18, PANE);
        if (b == null) {
            c.text(split + 6, TOP + 6, "Click a bot for more.", GREY);
            return;
        }
        int x = split + 6;
        c.text(x, TOP + 4, c.trim(b.name(), w - x - 10), YELLOW);
        if (!c.entity(b.name(), x, TOP + 16, x + 60, TOP + 100, 30, mx, my)) c.text(x + 4, TOP + 54, "not in view", GREY);
        String[] lines = {
            "Team " + (b.team().isEmpty() ? "none" : b.team()),
            String.format(Locale.ROOT, "Health %.1f/%.1f", b.health(), b.maxHealth())
                    + (b.absorption() > 0 ? String.format(Locale.ROOT, " +%.0f", b.absorption()) : ""),
            "Armour " + b.armor() + "  Food " + b.food(),
            String.format(Locale.ROOT, "%.1f %.1f %.1f", b.x(), b.y(), b.z()),
            b.dim().replace("minecraft:", ""),
            "Attacks " + (b.target().isEmpty() ? "nothing" : b.target()),
            "Follows " + (b.following().isEmpty() ? "nobody" : b.following())};
        for (int i = 0; i < lines.length; i++) c.text(x + 66, TOP + 18 + i * 11, c.trim(lines[i], w - x - 76), WHITE);
        for (int g = 0; g < b.gear().size() && g < GEAR.length; g++) {
            int y = TOP + 104 + g * 18;
            c.item(b.gear().get(g), x, y);
            String id = b.gear().get(g);
            c.text(x + 20, y + 4, c.trim(GEAR[g] + ": " + (id.isEmpty() ? "-" : c.itemName(id)), w - x - 30), id.isEmpty() ? GREY : WHITE);
        }
        // These three buttons send plain commands. Go to and Bring here order their tp arguments
        // opposite ways around host.me().
        button(c, x, h - 36, 52, "Go to", false, () -> send("cmd", "tp " + host.me() + " " + b.name()));
        button(c, x + 56, h - 36, 62, "Bring here", false, () -> send("cmd", "tp " + b.name() + " " + host.me()));
        button(c, x + 122, h - 36, 52, "Despawn", false, () -> send("cmd", "tellarix despawn " + b.name()));
    }

    /** A health bar 60 wide: red for health, gold below it for absorption, the numbers over it. */
    private void health(Canvas c, int x, int y, PanelSnapshot.Bot b) {
        float max = Math.max(1, b.maxHealth());
        c.fill(x, y, x + 60, y + 9, 0xFF401010);
        c.fill(x, y, x + (int) (60 * Math.min(1, b.health() / max)), y + 9, 0xFFB02020);
        if (b.absorption() > 0) c.fill(x, y + 9, x + (int) (60 * Math.min(1, b.absorption() / max)), y + 11, 0xFFFFCC33);
        c.text(x + 2, y, String.format(Locale.ROOT, "%.0f/%.0f", b.health(), b.maxHealth()), WHITE);
    }

    /**
     * Draws the count, the kit and team choosers, the three location modes with the X and Z
     * fields, a line describing where the bots will appear, the Spawn button and the terrain map.
     */
    private void spawnTab(Canvas c) {
        int y = TOP + 2;
        c.text(8, y + 3, "Bots", GREY);
        // Never goes below 1. Unparsable text reads as 1 here, which gives max(1, 0) = 1.
        button(c, 36, y, 14, "-", false, () -> count.text = String.valueOf(Math.max(1, number(count.text, 1) - 1)));
        field(c, 52, y, 28, count);
        // Capped at 64 by the button, although the two-digit field accepts up to 99 when typed.
        // Unparsable text reads as 0, so the button gives 1.
        button(c, 82, y, 14, "+", false, () -> count.text = String.valueOf(Math.min(64, number(count.text, 0) + 1)));
        y += 20;
        c.text(8, y, "Kit", GREY);
        c.text(158, y, "Team", GREY);
        // The kit and team choosers scroll with slots 1 and 2.
        choices(c, 4, y + 10, 150, y + 130, data.kits(), spawnKit, 1, s -> spawnKit = s);
        choices(c, 154, y + 10, 300, y + 130, data.teams(), spawnTeam, 2, s -> spawnTeam = s);
        y += 136;
        String[] modes = {"At me", "Where I look", "At X Z"};
        for (int i = 0; i < modes.length; i++) {
            int m = i;
            button(c, 4 + i * 98, y, 94, modes[i], mode == i, () -> mode = m);
        }
        y += 18;
        c.text(8, y + 3, "X", GREY);
        field(c, 18, y, 60, spawnX);
        c.text(86, y + 3, "Z", GREY);
        field(c, 96, y, 60, spawnZ);
        y += 20;
        String where;
        int colour = WHITE;
        if (mode == 0) where = String.format(Locale.ROOT, "At you: %.1f %.1f %.1f", data.px(), data.py(), data.pz());
        else if (mode == 1) {
            double[] spot = CommandTree.lookSpot();
            where = spot == null ? "You look at no block near you." : String.format(Locale.ROOT, "On the block you look at: %.1f %.0f %.1f", spot[0], spot[1], spot[2]);
        } else if (spawnX.text.isEmpty() || spawnZ.text.isEmpty()) where = "Type X and Z, or click the map.";
        else {
            // groundY reports Integer.MIN_VALUE when it has no surface height, and the line then
            // prints "?" for y.
            int x = number(spawnX.text, 0), z = number(spawnZ.text, 0), ground = CommandTree.groundY(x, z);
            // The larger of the two axis distances, which matches spawn()'s check on each axis.
            // For example, X 300 and Z 0 with the player at 0, 0 gives 300, which is shown in red
            // as too far.
            long off = Math.round(Math.max(Math.abs(x - data.px()), Math.abs(z - data.pz())));
            where = "At " + x + " " + (ground == Integer.MIN_VALUE ? "?" : ground) + " " + z + ", " + off + " blocks away"
                    + (off > RANGE ? ": too far, " + RANGE + " at most" : "");
            if (off > RANGE) colour = RED;
        }
        c.text(8, y, c.trim(where, 292), colour);
        button(c, 4, y + 14, 292, "Spawn", false, this::spawn);
        // The map takes the smaller of the width left over and the height below the header.
        map(c, 308, TOP + 2, Math.min(w - 312, h - TOP - 32));
    }

    /** A list of names with "(none)" first; the chosen one is lit and a click chooses. */
    private void choices(Canvas c, int x0, int y0, int x1, int y1, List<String> names, String chosen, int index, Consumer<String> choose) {
        c.fill(x0, y0, x1 - 4, y1, PANE);
        list(c, x0, y0, x1 - 4, y1, ROW, names.size() + 1, index, (i, y) -> {
            String name = i == 0 ? null : names.get(i - 1);
            row(c, x0, y, x1 - 4, ROW, name == null ? chosen == null : name.equals(chosen), () -> choose.accept(name));
            c.text(x0 + 4, y + 2, c.trim(name == null ? "(none)" : name, x1 - x0 - 16), name == null ? GREY : WHITE);
        });
    }

    /** The terrain 256 blocks each way around the player, with the bots on it; a click picks X Z. */
    private void map(Canvas c, int x0, int y0, int size) {
        // Below 64 pixels a cell would be narrower than one pixel, so no map is drawn.
        if (size < CELLS) return;
        int cell = 2 * RANGE / CELLS, cornerX = Math.floorDiv((int) Math.floor(data.px()), cell) * cell - RANGE,
                cornerZ = Math.floorDiv((int) Math.floor(data.pz()), cell) * cell - RANGE;
        if (terrain == null || cornerX != mapX || cornerZ != mapZ) {
            terrain = new int[CELLS * CELLS];
            for (int i = 0; i < CELLS; i++)
                for (int j = 0; j < CELLS; j++) terrain[i * CELLS + j] = host.terrain(cornerX + i * cell + cell / 2, cornerZ + j * cell + cell / 2);
            mapX = cornerX;
            mapZ = cornerZ;
        }
        for (int i = 0; i < CELLS; i++)
            for (int j = 0; j < CELLS; j++) {
                int colour = terrain[i * CELLS + j];
                c.fill(x0 + i * size / CELLS, y0 + j * size / CELLS, x0 + (i + 1) * size / CELLS, y0 + (j + 1) * size / CELLS, colour == 0 ? 0xFF000000 : colour);
            }
        // Pixels per block. For example, a 256-pixel map gives 0.25.
        double scale = size / (2.0 * RANGE);
        for (PanelSnapshot.Bot b : data.bots()) dot(c, x0, y0, size, (b.x() - mapX) * scale, (b.z() - mapZ) * scale, 1, RED);
        dot(c, x0, y0, size, (data.px() - mapX) * scale, (data.pz() - mapZ) * scale, 2, WHITE);
        if (mode == 2 && !spawnX.text.isEmpty() && !spawnZ.text.isEmpty())
            dot(c, x0, y0, size, (number(spawnX.text, 0) + 0.5 - mapX) * scale, (number(spawnZ.text, 0) + 0.5 - mapZ) * scale, 2, 0xFFFFFF00);
        // Uses mx and my, which layout() set from the click. With scale 0.25, a click 100 pixels
        // in picks mapX + 400.
        hits.add(new Hit(x0, y0, x0 + size, y0 + size, () -> {
            mode = 2;
            spawnX.text = String.valueOf(mapX + (int) Math.floor((mx - x0) / scale));
            spawnZ.text = String.valueOf(mapZ + (int) Math.floor((my - y0) / scale));
        }));
        c.text(x0, y0 + size + 3, c.trim("Click the map to spawn there. You are white, bots red.", size), GREY);
    }

    /**
     * Points outside the map square are skipped, so bots off the map draw nothing.
     */
    private static void dot(Canvas c, int x0, int y0, int size, double x, double y, int r, int colour) {
        if (x < 0 || y < 0 || x >= size || y >= size) return;
        c.fill(x0 + (int) x - r, y0 + (int) y - r, x0 + (int) x + r + 1, y0 + (int) y + r + 1, colour);
    }

    /**
     * Clicking a kit name asks the server for it with "viewkit"; the snapshot that answers fills
     * data.kit().
     */
    private void kitsTab(Canvas c) {
        List<String> kits = data.kits();
        PanelSnapshot.KitView kit = data.kit();
        c.text(8, TOP, "Kits", GREY);
        if (kits.isEmpty()) c.text(8, TOP + 14, "No kits yet.", GREY);
        list(c, 4, TOP + 12, 140, h - 56, ROW, kits.size(), 3, (i, y) -> {
            String name = kits.get(i);
            row(c, 4, y, 140, ROW, name.equals(kit.name()), () -> send("viewkit", name));
            c.text(8, y + 2, c.trim(name, 128), WHITE);
        });
        c.text(8, h - 50, "Save my inventory as", GREY);
        field(c, 4, h - 38, 96, kitName);
        button(c, 102, h - 38, 38, "Save", false, this::saveKit);
        if (kit.slots().isEmpty()) {
            if (!kits.isEmpty()) c.text(150, TOP + 4, "Click a kit to see its slots.", GREY);
            return;
        }
        c.text(150, TOP, c.trim("Kit " + kit.name(), 180), YELLOW);
        int hovered = -1;
        for (int i = 0; i < kit.slots().size(); i++) {
            // Slots 0 to 35 sit in a 9-wide grid; 36 to 40 form a column at x 150.
            int x = i >= 36 ? 150 : 172 + i % 9 * 18;
            // Slots 9 to 35 fill three rows from the top, and the hotbar (0 to 8) sits below them
            // at 58. The armour slots stack upward from 36 to 39, putting 39 on top, and the
            // offhand slot 40 sits at 76.
            int y = TOP + 12 + (i < 9 ? 58 : i < 36 ? (i / 9 - 1) * 18 : i < 40 ? (39 - i) * 18 : 76);
            PanelSnapshot.Slot s = kit.slots().get(i);
            boolean over = new Hit(x, y, x + 18, y + 18, null).in(mx, my);
            if (over) hovered = i;
            c.fill(x, y, x + 17, y + 17, over ? LIT : BUTTON);
            c.item(s.id(), x + 1, y + 1);
            c.itemCount(s.id(), s.count(), x + 1, y + 1);
        }
        if (hovered >= 0 && !kit.slots().get(hovered).id().isEmpty()) {
            PanelSnapshot.Slot s = kit.slots().get(hovered);
            c.text(150, TOP + 110, c.trim(slotName(hovered) + ": " + c.itemName(s.id()) + " x" + s.count(), 190), WHITE);
            c.text(150, TOP + 121, c.trim(s.info(), 190), MAGIC);
        }
        // The right-hand list shows only slots that hold an item, in 22-pixel rows: the name on
        // one line and the info on the next.
        List<Integer> filled = new ArrayList<>();
        for (int i = 0; i < kit.slots().size(); i++) if (!kit.slots().get(i).id().isEmpty()) filled.add(i);
        if (filled.isEmpty()) c.text(344, TOP + 12, "This kit is empty.", GREY);
        list(c, 344, TOP + 12, w - 4, h - 16, 22, filled.size(), 4, (i, y) -> {
            int slot = filled.get(i);
            PanelSnapshot.Slot s = kit.slots().get(slot);
            c.text(344, y, c.trim(slotName(slot) + ": " + c.itemName(s.id()) + (s.count() > 1 ? " x" + s.count() : ""), w - 352), WHITE);
            if (!s.info().isEmpty()) c.text(352, y + 10, c.trim(s.info(), w - 360), MAGIC);
        });
    }

    /**
     * Hotbar slots count from 1, pack slot 9 is "Pack 1", and slots 36 to 40 map in order to Feet,
     * Legs, Chest, Head and Offhand.
     */
    private static String slotName(int slot) {
        if (slot < 9) return "Hotbar " + (slot + 1);
        if (slot < 36) return "Pack " + (slot - 8);
        return new String[]{"Feet", "Legs", "Chest", "Head", "Offhand"}[slot - 36];
    }

    private void teamsTab(Canvas c) {
        List<PanelSnapshot.Team> teams = data.teamInfo();
        c.text(8, TOP, "Teams", GREY);
        if (teams.isEmpty()) c.text(8, TOP + 14, "No teams yet.", GREY);
        list(c, 4, TOP + 12, 250, h - 40, 24, teams.size(), 5, (i, y) -> {
            PanelSnapshot.Team t = teams.get(i);
            row(c, 4, y, 250, 24, t.name().equals(selectedTeam), () -> selectedTeam = t.name());
            c.text(8, y + 2, c.trim(t.name(), 170), WHITE);
            c.text(186, y + 2, t.bots() + (t.bots() == 1 ? " bot" : " bots"), GREY);
            c.text(8, y + 12, c.trim(t.players().isEmpty() ? "No players" : "Players: " + String.join(", ", t.players()), 236), GREY);
        });
        c.text(8, h - 36, "New team", GREY);
        field(c, 56, h - 38, 140, teamName);
        button(c, 200, h - 38, 50, "Make", false, this::newTeam);
        // A selected team that has gone from the latest snapshot counts as not chosen.
        boolean chosen = selectedTeam != null && data.teams().contains(selectedTeam);
        c.text(260, TOP, c.trim(chosen ? "Click a bot to put it on " + selectedTeam + ", again to take it off."
                : "Pick a team, then click bots to move them onto it.", w - 264), chosen ? YELLOW : GREY);
        List<PanelSnapshot.Bot> bots = data.bots();
        list(c, 260, TOP + 12, w - 4, h - 16, ROW, bots.size(), 6, (i, y) -> {
            PanelSnapshot.Bot b = bots.get(i);
            boolean on = chosen && b.team().equals(selectedTeam);
            // Clicking a bot already on the team sends "-" to take it off; clicking any other bot
            // moves it onto the team. Without a chosen team the row still takes the click but does
            // nothing.
            row(c, 260, y, w - 4, ROW, false, chosen ? () -> send("setteam", b.name(), on ? "-" : selectedTeam) : () -> {});
            c.text(264, y + 2, c.trim(b.name(), 150), on ? GREEN : WHITE);
            c.text(420, y + 2, c.trim(b.team().isEmpty() ? "no team" : b.team(), w - 428), GREY);
        });
    }

    private void homeTab(Canvas c) {
        c.text(8, TOP + 2, c.trim("Hello " + host.me() + String.format(Locale.ROOT, ". You are at %.1f %.1f %.1f.",
                data.px(), data.py(), data.pz()), w - 16), WHITE);
        c.text(8, TOP + 14, data.bots().size() + " bots, " + data.teams().size() + " teams, " + data.kits().size() + " kits, "
                + data.skins().size() + " skins.", GREY);
        c.text(8, TOP + 26, c.trim(data.skins().isEmpty() ? "No skins stored." : "Skins: " + String.join(", ", data.skins()), w - 16), GREY);
        int y = TOP + 44;
        c.text(8, y + 3, "/", WHITE);
        field(c, 16, y, w - 24, command);
        y += 18;
        String text = command.text.strip();
        // The cache is keyed on the raw text, while inspection uses the stripped text.
        if (!command.text.equals(inspected)) {
            inspected = command.text;
            // Drops the 8 letters of "tellarix", so CommandTree sees either an empty string or the
            // rest starting with its space.
            step = tellarix(text) ? CommandTree.inspect(text.substring(8)) : null;
        }
        if (text.isEmpty()) {
            c.text(8, y, "Type a /tellarix or /tp command; Tab completes, Enter runs. Words under /tellarix:", GREY);
            chips(c, y + 12, CommandTree.roots(), "tellarix ");
        } else if (text.startsWith("tp ")) {
            c.text(8, y, "tp <player or bot> <x y z or player or bot>: Tab completes names, Enter runs it.", GREY);
        } else if (step == null) {
            c.text(8, y, "Only /tellarix and /tp commands run from here.", RED);
        } else if (!step.valid()) {
            c.text(8, y, c.trim(step.error(), w - 16), RED);
        } else {
            c.text(8, y, step.runnable() ? "Enter runs it." : "Not complete yet.", step.runnable() ? GREEN : YELLOW);
            StringBuilder args = new StringBuilder();
            // Each entry pairs an argument's name with its description, shown as <name:
            // description>.
            for (String[] a : step.args()) args.append(" <").append(a[0]).append(": ").append(a[1]).append('>');
            if (args.length() > 0) c.text(100, y, c.trim("Next:" + args, w - 108), WHITE);
            chips(c, y + 12, step.literals(), text + " ");
        }
        if (!completions.isEmpty()) c.text(8, h - 28, c.trim("Tab: " + String.join(", ", completions), w - 16), GREY);
    }

    /**
     * Requires a whole word, so "tellarixx" does not count.
     */
    private static boolean tellarix(String text) {
        return text.equals("tellarix") || text.startsWith("tellarix ");
    }

    /** Words as buttons, wrapped to the panel; a click sets the command line to the prefix and the word. */
    private void chips(Canvas c, int y, List<String> words, String prefix) {
        int x = 8;
        for (String word : words) {
            int width = c.width(word) + 8;
            if (x + width > w - 8) {
                x = 8;
                y += 16;
            }
            if (y > h - 46) return;
            button(c, x, y, width, word, false, () -> command.text = prefix + word + " ");
            x += width + 4;
        }
    }

    // ── Widgets ─────────────────────────────────────────────────────────────

    private void button(Canvas c, int x, int y, int width, String label, boolean on, Runnable action) {
        Hit hit = new Hit(x, y, x + width, y + 14, action);
        c.fill(x, y, x + width, y + 14, on ? SEL : hit.in(mx, my) ? LIT : BUTTON);
        c.text(x + (width - c.width(label)) / 2, y + 3, label, on ? YELLOW : WHITE);
        hits.add(hit);
    }

    /**
     * When the text is too wide, leading characters are dropped until the end fits, so the cursor
     * stays visible.
     */
    private void field(Canvas c, int x, int y, int width, Field f) {
        c.fill(x, y, x + width, y + 14, f == focus ? 0xFF000000 : 0xFF101018);
        c.fill(x, y + 13, x + width, y + 14, f == focus ? WHITE : 0xFF606070);
        String shown = f.text + (f == focus ? "|" : "");
        while (shown.length() > 1 && c.width(shown) > width - 6) shown = shown.substring(1);
        c.text(x + 3, y + 3, shown, WHITE);
        // clicked() clears focus before it runs a hit, so this Hit gives the focus back only when
        // the click lands on the field.
        hits.add(new Hit(x, y, x + width, y + 14, () -> focus = f));
    }

    /** A list row's background (lit when selected, faint under the mouse) and its click. */
    private void row(Canvas c, int x0, int y, int x1, int height, boolean selected, Runnable action) {
        Hit hit = new Hit(x0, y, x1, y + height, action);
        if (selected || hit.in(mx, my)) c.fill(x0, y, x1, y + height, selected ? SEL : HOVER);
        hits.add(hit);
    }

    /** Draws the rows of a list that fit from its scroll offset on, and records it for scrolling. */
    private void list(Canvas c, int x0, int y0, int x1, int y1, int rowHeight, int size, int index, Row row) {
        // The largest offset that still fills the view. For example, 120 pixels of 12-pixel rows
        // shows 10 rows, so 25 items give a max of 15. At least one row is taken as visible.
        int max = Math.max(0, size - Math.max(1, (y1 - y0) / rowHeight));
        // Clamps an offset left too high after the list shrank.
        scroll[index] = Math.min(scroll[index], max);
        areas.add(new Area(x0, y0, x1, y1, index, max));
        for (int i = scroll[index], y = y0; i < size && y + rowHeight <= y1; i++, y += rowHeight) row.draw(i, y);
        if (scroll[index] > 0) c.text(x1 - 8, y0, "^", GREY);
        if (scroll[index] < max) c.text(x1 - 8, y1 - 10, "v", GREY);
    }

    // ── Actions ─────────────────────────────────────────────────────────────

    private void send(String verb, String... args) {
        host.send(new PanelAction(verb, List.of(args)));
    }

    /**
     * The red colour lasts until the next snapshot's accept() turns it yellow again.
     */
    private void say(String text) {
        notice = text;
        noticeColour = RED;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Sends the count (at least 1), the kit and the team, with "-" for none, then the location
     * mode. Only mode 2 carries coordinates, and it checks the same 256-block range as the Spawn
     * tab.
     */
    private void spawn() {
        String n = String.valueOf(Math.max(1, number(count.text, 1))), kit = spawnKit == null ? "-" : spawnKit,
                team = spawnTeam == null ? "-" : spawnTeam;
        if (mode != 2) {
            send("spawn", n, kit, team, mode == 0 ? "me" : "look");
            return;
        }
        if (spawnX.text.isEmpty() || spawnZ.text.isEmpty()) {
            say("Type X and Z, or click the map.");
            return;
        }
        // Unparsable text becomes Integer.MAX_VALUE, which fails the range check, so the player is
        // told the spot is too far.
        int x = number(spawnX.text, Integer.MAX_VALUE), z = number(spawnZ.text, Integer.MAX_VALUE);
        if (Math.abs(x - data.px()) > RANGE || Math.abs(z - data.pz()) > RANGE) say("That spot is more than " + RANGE + " blocks from you.");
        else send("spawn", n, kit, team, "at", String.valueOf(x), String.valueOf(z));
    }

    /**
     * Saving goes through the ordinary /tellarix kit save command rather than its own action.
     */
    private void saveKit() {
        if (kitName.text.isEmpty()) say("Type a name for the kit.");
        else send("cmd", "tellarix kit save " + kitName.text);
    }

    /**
     * Sends whatever is typed, then empties the field.
     */
    private void newTeam() {
        send("newteam", teamName.text);
        teamName.text = "";
    }

    private void runCommand() {
        String text = command.text.strip();
        // A lone "tellarix" or "tp" with nothing after it is refused too, because both prefixes
        // need a trailing space.
        if (!text.startsWith("tellarix ") && !text.startsWith("tp ")) {
            say("Only /tellarix and /tp commands run from here.");
            return;
        }
        send("cmd", text);
        command.text = "";
        completions = List.of();
    }

    /** Completes the last word of the command line from what may follow the words before it. */
    private void complete() {
        // base runs up to and including the last space, and part is the word being typed. For
        // example, "tellarix ki" splits into "tellarix " and "ki".
        String text = command.text.stripLeading(), base = text.substring(0, text.lastIndexOf(' ') + 1), part = text.substring(base.length());
        Consumer<List<String>> apply = found -> {
            List<String> matches = found.stream().filter(s -> s.startsWith(part)).toList();
            completions = matches.size() > 1 ? matches : List.of();
            // If the line changed before the matches arrived, only the shown list updates and the
            // text stays as typed.
            if (matches.isEmpty() || !command.text.stripLeading().equals(text)) return;
            String common = matches.get(0);
            // Cuts the first match back to the prefix every match shares. For example, "kit" and
            // "kill" give "ki". A single match also gets a trailing space.
            for (String m : matches) while (!m.startsWith(common)) common = common.substring(0, common.length() - 1);
            command.text = base + common + (matches.size() == 1 ? " " : "");
        };
        // The first word completes from the two commands the panel runs. After "tp" with up to one
        // name, names come from the online players.
        if (base.isBlank()) apply.accept(List.of("tellarix", "tp"));
        else if (tellarix(base.strip())) CommandTree.suggest(base.strip().substring(8), apply);
        else if (base.strip().matches("tp( \\S+)?")) apply.accept(CommandTree.onlinePlayers());
        else completions = List.of();
    }

    // ── Input ───────────────────────────────────────────────────────────────

    private void layout(int x, int y) {
        draw(measure, x, y);
    }

    /**
     * Lays the panel out at the click first, so hits reflect the current data. Hits are tried from
     * the last drawn, and a click anywhere inside the panel counts as handled.
     */
    public boolean clicked(int x, int y, int button) {
        layout(x, y);
        focus = null;
        for (int i = hits.size() - 1; i >= 0; i--) {
            if (hits.get(i).in(x, y)) {
                hits.get(i).action().run();
                return true;
            }
        }
        return x >= 0 && y >= 0 && x < w && y < h;
    }

    public boolean scrolled(int x, int y, double dy) {
        layout(x, y);
        for (Area a : areas) {
            if (x >= a.x0() && x < a.x1() && y >= a.y0() && y < a.y1()) {
                // Wheel up (positive dy) moves three rows back and wheel down three rows on,
                // clamped between 0 and the area's max. Only the first area under the mouse
                // scrolls.
                scroll[a.index()] = Math.max(0, Math.min(a.max(), scroll[a.index()] + (dy > 0 ? -3 : 3)));
                return true;
            }
        }
        return false;
    }

    /**
     * Appends each character that matches the field's pattern while under its cap, and drops the
     * rest. It still returns true so the screen treats the text as used.
     */
    public boolean typed(String text) {
        if (focus == null) return false;
        for (char ch : text.toCharArray()) {
            // The command line shows its own slash.
            if (focus == command && focus.text.isEmpty() && ch == '/') continue;
            if (focus.text.length() < focus.max && String.valueOf(ch).matches(focus.chars)) focus.text += ch;
        }
        return true;
    }

    /**
     * Backspace removes the last character, Enter runs the field's action, and Tab completes only
     * on the command line. Any other key returns false for the screen to handle.
     */
    public boolean key(int keyCode) {
        if (focus == null) return false;
        switch (keyCode) {
            case BACKSPACE -> {
                if (!focus.text.isEmpty()) focus.text = focus.text.substring(0, focus.text.length() - 1);
            }
            case ENTER, KP_ENTER -> focus.enter.run();
            case TAB -> {
                if (focus == command) complete();
            }
            default -> {
                return false;
            }
        }
        return true;
    }
}
