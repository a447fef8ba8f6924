// Stand-in for Minecraft's Mob: a living entity with a target it goes after, whose AI can be switched off.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    private class_1309 target;
    private boolean noAi;

    protected class_1308(class_1299<?> type, class_1937 level) { super(type, level); }

    public class_1309 method_5968() { return target; }
    public void method_5980(class_1309 target) { this.target = target; }

    /** Whether the mob's own AI is off (then something else moves it); the flag is kept, nothing more. */
    public boolean method_5987() { return noAi; }
    public void method_5977(boolean noAi) { this.noAi = noAi; }
    /** Keeps the mob from despawning; the stand-in despawns nothing. */
    public void method_5971() { }
}
