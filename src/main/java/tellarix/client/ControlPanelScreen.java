/*
 * Hosts the control panel as a game screen and links the game's drawing, input and level data to
 * ControlPanelUi. accept sends each incoming snapshot to the open screen's ui, or opens a new
 * screen. method_25426 registers the screen as current and centres the panel, and method_25432
 * clears it again. During method_25394 the graphics are held in g and the matrix is moved to the
 * panel corner, so the Canvas methods work only inside that call. Input coordinates are shifted by
 * the same offset, and an exception in drawing or input is logged and closes the screen.
 */
package tellarix.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_638;
import net.minecraft.class_7923;

import tellarix.TellaRix;
import tellarix.net.PanelAction;
import tellarix.net.PanelSnapshot;

/**
 * The screen hosting the bot control panel. It draws nothing of its own:
 * {@link ControlPanelUi} draws through the canvas methods here, translated to
 * the panel's top-left corner.
 */
public class ControlPanelScreen extends class_437 implements ControlPanelUi.Host, ControlPanelUi.Canvas {

    /** The live screen, so packet updates go to it instead of reopening it. */
    private static ControlPanelScreen current;

    private final ControlPanelUi ui;

    /** The graphics of the draw call in flight. */
    private class_332 g;
    /**
     * The panel corner in screen pixels, set in method_25426. It moves input and entity
     * coordinates into panel space.
     */
    private int left;
    private int top;

    /** Item stacks resolved once per id and cached, since items are drawn every frame. */
    private final Map<String, class_1799> stacks = new HashMap<>();

    private ControlPanelScreen(PanelSnapshot data) {
        super(class_2561.method_43470("TellaRix Control Panel"));
        this.ui = new ControlPanelUi(this, data);
    }

    /** Open the panel, or push new data into the one that is open. */
    public static void accept(PanelSnapshot data) {
        try {
            if (current != null) {
                current.ui.accept(data);
            } else if (data.open() > 0) {
                class_310.method_1551().method_1507(new ControlPanelScreen(data));
            }
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] could not open the control panel", t);
            // Clearing current means the next snapshot tries to open a fresh screen instead of
            // feeding a failed one.
            current = null;
        }
    }

    // Centres a panel of at most 640x360, leaving an 8 pixel margin on small screens.
    protected void method_25426() {
        current = this;
        // An 800x480 screen gets a 640x360 panel at (80, 60). A 500x300 screen gets a 484x284
        // panel at (8, 8).
        int pw = Math.min(640, field_22789 - 16);
        int ph = Math.min(360, field_22790 - 16);
        left = (field_22789 - pw) / 2;
        top = (field_22790 - ph) / 2;
        ui.resize(pw, ph);
    }

    public void method_25432() {
        // current is cleared only while it still points here, so a newer screen's registration is
        // not undone.
        if (current == this) current = null;
    }

    @Override public void close() { method_25419(); }

    @Override public void send(PanelAction action) {
        try {
            // A send failure is logged, not rethrown, so it never reaches the input handlers' bail
            // path and the screen stays open.
            ClientPlayNetworking.send(action);
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] could not send a control panel action", t);
        }
    }

    /** The local player's name, or empty. */
    @Override public String me() {
        return field_22787 != null && field_22787.field_1724 != null
                ? field_22787.field_1724.method_5477().getString() : "";
    }

    /** Map colour of the surface at a column, or 0 when unknown. */
    @Override public int terrain(int blockX, int blockZ) {
        class_638 level = field_22787 == null ? null : field_22787.field_1687;
        if (level == null || !level.method_8393(blockX >> 4, blockZ >> 4)) return 0;
        // Subtracting 1 gives the y of the topmost block. A y below the level's minimum height
        // means an empty column, which returns 0.
        int y = level.method_8624(class_2902.class_2903.field_13202, blockX, blockZ) - 1;
        if (y < level.method_31607()) return 0;
        class_2338 pos = new class_2338(blockX, y, blockZ);
        class_2680 state = level.method_8320(pos);
        int colour = state.method_26205(level, pos).field_16011;
        if (colour == 0) return 0;
        // Map-style shading against the column to the north.
        int north = level.method_8393(blockX >> 4, (blockZ - 1) >> 4)
                ? level.method_8624(class_2902.class_2903.field_13202, blockX, blockZ - 1) - 1 : y;
        // A column higher than its north neighbour gets full brightness, a lower one gets 0.7 and
        // an equal one 0.85; an unloaded north chunk counts as equal. For example, colour 0x804020
        // on an equal column gives 0xFF6C361B.
        float shade = y > north ? 1.0F : (y < north ? 0.7F : 0.85F);
        int r = (int) ((colour >> 16 & 255) * shade);
        int gr = (int) ((colour >> 8 & 255) * shade);
        int b = (int) ((colour & 255) * shade);
        return 0xFF000000 | r << 16 | gr << 8 | b;
    }

    // ── Canvas (forwarded to the live draw call) ────────────────────────────

    @Override public void fill(int x0, int y0, int x1, int y1, int argb) {
        // g is non-null only during method_25394, so the Canvas drawing calls work only inside a
        // draw.
        g.method_25294(x0, y0, x1, y1, argb);
    }

    @Override public void text(int x, int y, String s, int argb) {
        g.method_51433(field_22793, s, x, y, argb, false);
    }

    @Override public int width(String s) { return field_22793.method_1727(s); }

    @Override public String trim(String s, int max) {
        if (field_22793.method_1727(s) <= max) return s;
        // The text is cut to max minus the width of "…" and then "…" is added, so the result fits
        // in max. A max narrower than "…" leaves only the ellipsis.
        return field_22793.method_27523(s, Math.max(0, max - field_22793.method_1727("…"))) + "…";
    }

    /** The item id ({@code "minecraft:wheat"}) as a renderable stack. */
    private class_1799 stack(String id) {
        if (id == null || id.isEmpty()) return class_1799.field_8037;
        // Unknown or malformed ids also cache the empty stack, so a bad id is parsed once and
        // afterwards draws nothing.
        return stacks.computeIfAbsent(id, k -> {
            class_2960 rl = class_2960.method_12829(k);
            return rl == null ? class_1799.field_8037
                    : class_7923.field_41178.method_17966(rl).map(class_1799::new).orElse(class_1799.field_8037);
        });
    }

    @Override public void item(String id, int x, int y) {
        class_1799 stack = stack(id);
        if (!stack.method_7960()) g.method_51427(stack, x, y);
    }

    @Override public void itemCount(String id, int count, int x, int y) {
        class_1799 stack = stack(id);
        // A count of 1 or less draws no number.
        if (!stack.method_7960() && count > 1) g.method_51432(field_22793, stack, x, y, String.valueOf(count));
    }

    @Override public String itemName(String id) {
        class_1799 stack = stack(id);
        return stack.method_7960() ? id : stack.method_7964().getString();
    }

    @Override public boolean entity(String name, int x0, int y0, int x1, int y1,
                                    int scale, int mouseX, int mouseY) {
        if (field_22787 == null || field_22787.field_1687 == null) return false;
        class_1657 found = null;
        for (class_1657 p : field_22787.field_1687.method_18456()) {
            // Names here match ignoring case, while BotPovOffscreen.findPlayer matches them
            // exactly.
            if (p.method_5477().getString().equalsIgnoreCase(name)) { found = p; break; }
        }
        if (found == null) return false; // not in the client level
        // The coordinates given here are shifted by left and top by hand, mouse position included,
        // to place the entity in screen space.
        class_490.method_2486(g, left + x0, top + y0,
                left + x1, top + y1, scale, 0.0625F, left + mouseX, top + mouseY, found);
        return true;
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // A failure while drawing closes the screen instead of taking the game down.
        boolean pushed = false;
        try {
            g = graphics;
            // pushed records whether pushMatrix ran, so the catch pops only a push that actually
            // happened and the matrix stack stays balanced.
            graphics.method_51448().pushMatrix();
            pushed = true;
            graphics.method_51448().translate(left, top);
            ui.draw(this, mouseX - left, mouseY - top);
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] control panel failed to draw", t);
            if (pushed) graphics.method_51448().popMatrix();
            g = null;
            bail();
            return;
        }
        // On the normal path g is cleared after the pop, so no Canvas call can reach graphics from
        // an earlier frame.
        graphics.method_51448().popMatrix();
        g = null;
    }

    // ── Input ───────────────────────────────────────────────────────────────
    // A handler that throws closes the screen rather than leaving it stuck open.

    private void bail() {
        try { method_25419(); } catch (Throwable ignored) {}
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        try {
            // A click the UI does not take goes on to the default handler.
            if (ui.clicked((int) event.comp_4798() - left, (int) event.comp_4799() - top, event.method_74245())) return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] control panel failed on a click", t);
            bail();
            return true;
        }
        return super.method_25402(event, doubleClick);
    }

    public boolean method_25401(double mouseX, double mouseY, double dx, double dy) {
        try {
            // Only the vertical scroll dy is passed on, and the event is reported as handled even
            // after a failure.
            ui.scrolled((int) mouseX - left, (int) mouseY - top, dy);
        } catch (Throwable t) {
            bail();
        }
        return true;
    }

    @Override
    public boolean method_25400(class_11905 event) {
        try {
            if (ui.typed(event.method_74226())) return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] control panel failed on a keystroke", t);
            bail();
            return true;
        }
        return super.method_25400(event);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        try {
            if (ui.key(event.comp_4795())) return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] control panel failed on a key", t);
            bail();
            return true;
        }
        return super.method_25404(event);
    }

    // The game keeps running while the panel is open.
    public boolean method_25421() {
        return false;
    }
}
