/*
 * Lays out, draws and hit-tests the settings screen on a fixed 420x250 canvas, with no game types:
 * SettingsScreen supplies the drawing (Canvas) and the way out to the game (Host). The title bar
 * names the scope; the left column lists the categories under their section headings with their
 * row counts, and a click selects one; the right side lists the selected category's rows with
 * their values, and a click on a toggle, number or choice row becomes a SettingsClick, or on a
 * team's screen a "/tellarix settings <team> click" command (left steps forward, right back,
 * shift takes a big step). The footer shows the description of the hovered
 * row, or the blurb of the hovered or selected category. Each list scrolls under the mouse.
 */
package tellarix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tellarix.net.SettingsClick;
import tellarix.net.SettingsSnapshot;

/** The settings screen's state and pixels, in canvas units. */
public final class SettingsUi {
    /** What the screen does for the ui. */
    public interface Host {
        void close();
        void runCommand(String command);
        void send(SettingsClick click);
    }

    /** Drawing and measuring, in canvas units. */
    public interface Canvas {
        void fill(int x0, int y0, int x1, int y1, int argb);
        void text(int x, int y, String s, int argb);
        int width(String s);
        String trim(String s, int maxWidth);
    }

    /** The left column: a section heading (category null) or a category. */
    private record Entry(String heading, SettingsSnapshot.Category category) {}

    private static final int W = 420, H = 250;
    /** The list area shared by both columns, and the footer below it. */
    private static final int TOP = 22, BOTTOM = 212, FOOTER = 216;
    private static final int COL = 120, ROWS_X = 128, ROWS_TOP = TOP + 14;
    private static final int CAT_H = 12, ROW_H = 14;
    /** The kinds of row a click changes; "text" rows only show their value. */
    private static final Set<String> CLICKABLE = Set.of("toggle", "number", "choice");

    private final Host host;
    private SettingsSnapshot data;
    private final List<Entry> entries = new ArrayList<>();
    private final List<SettingsSnapshot.Row> shown = new ArrayList<>();
    private SettingsSnapshot.Category selected;
    private int catScroll, rowScroll;
    /** The mouse at the last draw or click, which picks the list a scroll moves. */
    private int mouseX;

    public SettingsUi(Host host, SettingsSnapshot data) {
        this.host = host;
        accept(data);
    }

    /** New data for the open screen: the selected category stays if it still exists. */
    public void accept(SettingsSnapshot data) {
        this.data = data;
        entries.clear();
        String section = null;
        SettingsSnapshot.Category keep = null, first = null;
        for (SettingsSnapshot.Category c : data.categories()) {
            if (!c.section().equals(section)) entries.add(new Entry(section = c.section(), null));
            entries.add(new Entry(null, c));
            if (selected != null && c.name().equals(selected.name())) keep = c;
            if (first == null && c.count() > 0) first = c;
        }
        if (keep == null && first == null && !data.categories().isEmpty()) first = data.categories().get(0);
        select(keep != null ? keep : first, keep == null);
        catScroll = clamp(catScroll, entries.size(), (BOTTOM - TOP) / CAT_H);
    }

    private void select(SettingsSnapshot.Category category, boolean toTop) {
        selected = category;
        shown.clear();
        for (SettingsSnapshot.Row r : data.rows())
            if (category != null && r.category().equals(category.name())) shown.add(r);
        rowScroll = toTop ? 0 : clamp(rowScroll, shown.size(), (BOTTOM - ROWS_TOP) / ROW_H);
    }

    private static int clamp(int scroll, int size, int visible) {
        return Math.max(0, Math.min(scroll, size - visible));
    }

    public void draw(Canvas c, int mouseX, int mouseY) {
        this.mouseX = mouseX;
        c.fill(0, 0, W, H, 0xF0181820);
        c.fill(0, 0, W, 18, 0xFF2C2C40);
        c.text(6, 5, c.trim("TellaRix settings: " + data.scope(), W - 30), 0xFFFFFFFF);
        c.text(W - 12, 5, "x", inBox(mouseX, mouseY) ? 0xFFFF5555 : 0xFFAAAAAA);
        c.fill(COL + 2, TOP, COL + 3, BOTTOM, 0xFF404050);
        c.fill(0, FOOTER - 3, W, FOOTER - 2, 0xFF404050);
        String footer = selected == null ? "" : selected.blurb();

        for (int i = catScroll, y = TOP; i < entries.size() && y + CAT_H <= BOTTOM; i++, y += CAT_H) {
            Entry e = entries.get(i);
            if (e.category() == null) {
                c.text(4, y + 2, c.trim(e.heading().toUpperCase(Locale.ROOT), COL - 6), 0xFF8888AA);
                continue;
            }
            boolean hover = mouseX >= 0 && mouseX < COL && mouseY >= y && mouseY < y + CAT_H;
            if (e.category() == selected) c.fill(0, y, COL, y + CAT_H, 0xFF3A3A60);
            else if (hover) c.fill(0, y, COL, y + CAT_H, 0x30FFFFFF);
            if (hover) footer = e.category().blurb();
            String count = String.valueOf(e.category().count());
            c.text(COL - 4 - c.width(count), y + 2, count, 0xFF888888);
            c.text(10, y + 2, c.trim(e.category().name(), COL - 20 - c.width(count)),
                    e.category().count() > 0 ? 0xFFFFFFFF : 0xFF777777);
        }

        if (selected != null) c.text(ROWS_X, TOP + 2, c.trim(selected.name(), W - ROWS_X - 8), 0xFFFFFF88);
        if (shown.isEmpty()) c.text(ROWS_X + 4, ROWS_TOP + 3, "No settings here.", 0xFF888888);
        for (int i = rowScroll, y = ROWS_TOP; i < shown.size() && y + ROW_H <= BOTTOM; i++, y += ROW_H) {
            SettingsSnapshot.Row r = shown.get(i);
            boolean hover = mouseX >= ROWS_X && mouseX < W && mouseY >= y && mouseY < y + ROW_H;
            if (hover) {
                footer = r.description();
                if (CLICKABLE.contains(r.kind())) c.fill(ROWS_X, y, W - 4, y + ROW_H, 0x30FFFFFF);
            }
            String value = c.trim(r.value(), 130);
            c.text(W - 8 - c.width(value), y + 3, value, colour(r));
            c.text(ROWS_X + 4, y + 3, c.trim(r.name(), W - ROWS_X - 20 - c.width(value)), 0xFFE0E0E0);
        }
        if (rowScroll > 0) c.text(W - 7, ROWS_TOP + 2, "^", 0xFFAAAAAA);
        if (rowScroll < clamp(Integer.MAX_VALUE, shown.size(), (BOTTOM - ROWS_TOP) / ROW_H)) c.text(W - 7, BOTTOM - 12, "v", 0xFFAAAAAA);

        int y = FOOTER;
        for (String line : wrap(c, footer == null ? "" : footer, W - 12, 3)) {
            c.text(6, y, line, 0xFFBBBBBB);
            y += 11;
        }
    }

    /** On green, off red, other clickable values yellow, text grey. */
    private static int colour(SettingsSnapshot.Row r) {
        if (!CLICKABLE.contains(r.kind())) return 0xFFAAAAAA;
        return r.value().equals("on") ? 0xFF55FF55 : r.value().equals("off") ? 0xFFFF5555 : 0xFFFFFF55;
    }

    /** Breaks text at spaces into at most maxLines lines that fit maxWidth. */
    private static List<String> wrap(Canvas c, String text, int maxWidth, int maxLines) {
        List<String> lines = new ArrayList<>();
        String rest = text.strip();
        while (!rest.isEmpty() && lines.size() < maxLines) {
            String line = c.trim(rest, maxWidth);
            int space = line.lastIndexOf(' ');
            if (line.length() < rest.length() && space > 0) line = line.substring(0, space);
            if (line.isEmpty()) line = rest.substring(0, 1);
            lines.add(line);
            rest = rest.substring(line.length()).strip();
        }
        return lines;
    }

    private static boolean inBox(int x, int y) {
        return x >= W - 16 && x < W && y >= 0 && y < 18;
    }

    public boolean clicked(int x, int y, int button, boolean shift) {
        mouseX = x;
        if (inBox(x, y)) {
            host.close();
            return true;
        }
        if (y < TOP || y >= BOTTOM) return false;
        if (x >= 0 && x < COL) {
            int i = catScroll + (y - TOP) / CAT_H;
            if (i >= entries.size() || entries.get(i).category() == null) return false;
            select(entries.get(i).category(), true);
            return true;
        }
        if (x < ROWS_X || x >= W || y < ROWS_TOP || (button != 0 && button != 1)) return false;
        int i = rowScroll + (y - ROWS_TOP) / ROW_H;
        if (i >= shown.size() || ROWS_TOP + (i - rowScroll + 1) * ROW_H > BOTTOM) return false;
        SettingsSnapshot.Row r = shown.get(i);
        if (!CLICKABLE.contains(r.kind())) return false;
        if (data.scope().equals("global")) host.send(new SettingsClick(r.key(), button == 0, shift));
        else host.runCommand("tellarix settings " + data.scope() + " click " + r.key() + " " + (button == 0) + " " + shift);
        return true;
    }

    /** Moves the list under the mouse; a positive amount (wheel up) moves towards the top. */
    public void scrolled(double vertical) {
        int step = vertical > 0 ? -2 : vertical < 0 ? 2 : 0;
        if (mouseX < COL) catScroll = clamp(catScroll + step, entries.size(), (BOTTOM - TOP) / CAT_H);
        else rowScroll = clamp(rowScroll + step, shown.size(), (BOTTOM - ROWS_TOP) / ROW_H);
    }

    /** No text input: typed characters go to the screen. */
    public boolean typed(String text) {
        return false;
    }

    /** No keys of its own: Escape and the rest go to the screen. */
    public boolean key(int keyCode) {
        return false;
    }
}
