// Stand-in for Minecraft's Screen: a title, the client, the GUI size and font, init/removed/close, a
// render that draws nothing of its own, and input handlers that take nothing except Escape, which
// closes the screen.
package net.minecraft;

public abstract class class_437 {
    private static final int ESCAPE = 256;

    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** Shown by the client at this GUI size: keeps the client, its font and the size, then inits. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    protected void method_25426() { }
    /** The screen was replaced or closed. */
    public void method_25432() { }
    /** Closes the screen (the client shows none). */
    public void method_25419() { field_22787.method_1507(null); }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) { }

    public boolean method_25402(class_11909 click, boolean doubled) { return false; }
    public boolean method_25406(class_11909 click) { return false; }
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }
    public boolean method_25400(class_11905 input) { return false; }
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    /** Whether Escape closes the screen. */
    public boolean method_25422() { return true; }
    /** Whether the game pauses while the screen is open. */
    public boolean method_25421() { return true; }
}
