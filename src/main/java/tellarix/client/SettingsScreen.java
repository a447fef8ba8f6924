/*
 * Hosts SettingsUi on a class_437 screen and keeps one static instance, so a server snapshot that
 * arrives while the screen is open refreshes it in place. open either forwards the snapshot to the
 * current screen's ui or creates a new screen. Init registers the screen as current and computes
 * the scale and offset. Render pushes a transform so that SettingsUi draws in 420x250 canvas
 * units, and the input handlers map mouse positions through the same offset and scale. Any
 * exception in layout, drawing or input closes the screen, and the removal hook clears current so
 * the next open starts fresh.
 */
package tellarix.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import tellarix.TellaRix;
import tellarix.net.SettingsClick;
import tellarix.net.SettingsSnapshot;

/**
 * The settings screen over a {@link SettingsSnapshot}. The pixel work is {@link SettingsUi}; this class only
 * supplies canvas drawing, text measurement, running commands and reporting clicks back to the server.
 *
 * <p>The layout is a fixed 420x250 canvas scaled to fit the viewport, so drawing and input share one
 * coordinate mapping.
 */
public class SettingsScreen extends class_437 implements SettingsUi.Host, SettingsUi.Canvas {
    /** The one open screen. Held so a snapshot arriving while it is open updates it in place instead of
     *  opening a second. */
    private static SettingsScreen current;

    /**
     * Owns the layout, state and hit testing; this screen only forwards events to it.
     */
    private final SettingsUi ui;
    /** The frame graphics, for the duration of one render. {@link SettingsUi.Canvas} methods paint here. */
    private class_332 graphics;
    /** Fit-to-viewport scale and its top-left origin, refreshed on every init. */
    private float scale = 1f;
    /**
     * Canvas top-left in screen pixels, as computed by layout.
     */
    private int left;
    private int top;

    private SettingsScreen(SettingsSnapshot data) {
        super(class_2561.method_43470("Settings"));
        // Passes itself as Host; the same object is also the Canvas that render hands to ui.draw.
        this.ui = new SettingsUi(this, data);
    }

    /** Always true: the screen can always be shown. */
    public static boolean available() {
        return true;
    }

    /** Open the settings screen with fresh server data, or update the open one. */
    public static void open(SettingsSnapshot data) {
        try {
            // current is assigned in method_25426 rather than in the constructor, so it only ever
            // refers to a screen that has been initialised.
            if (current != null) {
                current.ui.accept(data);
                return;
            }
            class_310.method_1551().method_1507(new SettingsScreen(data));
        } catch (Throwable t) {
            // A throwing open must not leave a stale screen registered; the GUI is simply not shown this time.
            TellaRix.LOGGER.warn("[TellaRix] could not open the settings screen", t);
            current = null;
        }
    }

    @Override
    protected void method_25426() {
        current = this;
        try {
            layout();
        } catch (Throwable t) {
            // Close rather than render a broken screen.
            TellaRix.LOGGER.warn("[TellaRix] settings screen failed to lay out", t);
            bail();
        }
    }

    /** Fit the fixed 420x250 canvas into the viewport, shrinking on small GUI scales. Called on init,
     *  so a resize just refits. */
    private void layout() {
        // The 10 subtracted leaves a 5-pixel margin on each side. Example: a 300x200 viewport
        // gives min(290/420, 190/250) = 0.690, so left = round((300 - 290) / 2) = 5 and top =
        // round((200 - 172.6) / 2) = 14; a viewport large enough caps the scale at 1 and centres
        // the canvas.
        this.scale = Math.min(1f, Math.min((this.field_22789 - 10f) / 420f, (this.field_22790 - 10f) / 250f));
        this.left = Math.round((this.field_22789 - 420f * this.scale) / 2f);
        this.top = Math.round((this.field_22790 - 250f * this.scale) / 2f);
    }

    /** Clear the singleton when the screen closes. */
    @Override
    public void method_25432() {
        // Clears current only if this instance is the registered one, so an older screen closing
        // after a newer one initialised leaves the newer one registered.
        if (current == this) current = null;
    }

    @Override
    public void close() {
        method_25419();
    }

    /* ---- SettingsUi.Host ---- */

    @Override
    public void runCommand(String command) {
        // Does nothing when there is no client or player, so a command issued after leaving a
        // world is dropped.
        if (this.field_22787 != null && this.field_22787.field_1724 != null) this.field_22787.field_1724.field_3944.method_45730(command);
    }

    @Override
    public void send(SettingsClick click) {
        try {
            ClientPlayNetworking.send(click);
        } catch (Throwable t) {
            // Sending a click must never take the render thread down.
            TellaRix.LOGGER.warn("[TellaRix] could not send a settings click", t);
        }
    }

    /* ---- SettingsUi.Canvas, in canvas coordinates (origin = the canvas's top-left) ---- */

    @Override public void fill(int x0, int y0, int x1, int y1, int argb) { graphics.method_25294(x0, y0, x1, y1, argb); }
    /**
     * fill and text paint through graphics, which is set only for the span of method_25394, so
     * they work only from inside ui.draw; width and trim only measure and can be called at any
     * time.
     */
    @Override public void text(int x, int y, String s, int argb) { graphics.method_51433(field_22793, s, x, y, argb, true); }
    @Override public int width(String s) { return field_22793.method_1727(s); }
    @Override public String trim(String s, int maxWidth) { return field_22793.method_27523(s, maxWidth); }

    /* ---- Drawing and input ---- */

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Records whether pushMatrix ran, so the error path pops only what was pushed and the
        // matrix stack stays balanced.
        boolean pushed = false;
        try {
            this.graphics = graphics;
            // Push/pop bracket the canvas transform; everything between renders relative to the canvas's top-left.
            graphics.method_51448().pushMatrix();
            pushed = true;
            // Translating before scaling maps canvas point (x, y) to (left + x*scale, top +
            // y*scale), which localX and localY invert.
            graphics.method_51448().translate(left, top);
            graphics.method_51448().scale(scale, scale);
            // The mouse position is converted to canvas units so that hover tests in SettingsUi
            // line up with what is drawn.
            ui.draw(this, localX(mouseX), localY(mouseY));
        } catch (Throwable t) {
            // Close rather than render a broken frame.
            TellaRix.LOGGER.warn("[TellaRix] settings screen failed to draw", t);
            if (pushed) graphics.method_51448().popMatrix();
            this.graphics = null;
            bail();
            return;
        }
        graphics.method_51448().popMatrix();
        // Reset so that graphics is set only while a frame is being drawn.
        this.graphics = null;
    }

    /** Close the screen, ignoring any error. */
    private void bail() {
        try {
            // Any close failure is swallowed, because bail is itself called from error paths
            // inside event handlers.
            method_25419();
        } catch (Throwable ignored) {
        }
    }

    /** Screen->canvas coordinate mapping (divide out the fit scale), rounded. */
    private int localX(double screenX) { return (int) Math.round((screenX - left) / scale); }
    /**
     * Example with left 5, top 14 and scale 0.690: a mouse at (150, 100) maps to round(145 /
     * 0.690) = 210 and round(86 / 0.690) = 125, the canvas centre.
     */
    private int localY(double screenY) { return (int) Math.round((screenY - top) / scale); }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        try {
            // Shift is bit 0 of the modifiers.
            boolean shift = (click.comp_4797() & 1) != 0;
            // A click that SettingsUi handles is consumed; any other click falls through to the
            // default class_437 handling.
            if (ui.clicked(localX(click.comp_4798()), localY(click.comp_4799()), click.method_74245(), shift)) return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] settings screen failed on a click", t);
            bail();
            // Returning true after bail keeps the failed click from also reaching the default
            // handling.
            return true;
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        try {
            // Only the vertical amount is passed; the pointer position and horizontal amount are
            // ignored.
            ui.scrolled(vertical);
        } catch (Throwable ignored) {
            // Unlike the other handlers, a failed scroll closes the screen without logging.
            bail();
        }
        return true; // the GUI owns scrolling inside it
    }

    @Override
    public boolean method_25400(class_11905 input) {
        try {
            // Character input that SettingsUi does not claim falls through to the default
            // handling.
            if (ui.typed(input.method_74226())) return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] settings screen failed on a keystroke", t);
            bail();
            return true;
        }
        return super.method_25400(input);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        try {
            // comp_4795 is passed to SettingsUi.key; keys it does not claim go to the default
            // handling.
            if (ui.key(input.comp_4795())) return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] settings screen failed on a key", t);
            bail();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

}
