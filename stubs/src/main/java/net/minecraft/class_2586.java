// Stand-in for Minecraft's BlockEntity: the extra state some blocks keep at their position.
package net.minecraft;

public abstract class class_2586 {
    private final class_2338 pos;

    protected class_2586(class_2338 pos) { this.pos = pos; }

    public class_2338 method_11016() { return pos; }
    /** A block event sent to the block at this position; true when it was handled. */
    public boolean method_11004(int type, int data) { return false; }
}
