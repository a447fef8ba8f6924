// Stand-in for Minecraft's Block: a kind of block with its id, hardness and shape kind. Each block
// has a single state.
package net.minecraft;

public class class_2248 {
    /** Shape kinds: AIR (nothing), SOLID (a full cube that blocks motion), PASSABLE (an outline
     *  but no collision, like cobweb), FLUID (water), FIRE (no shape, replaceable). */
    enum Kind { AIR, SOLID, PASSABLE, FLUID, FIRE }

    private final String id;
    final Kind kind;
    /** Seconds-ish destroy time; negative means unbreakable. */
    final float hardness;
    /** Whether breaking it by hand is slow and drops nothing (stone-like blocks). */
    final boolean needsTool;
    /** Whether it catches fire. */
    boolean flammable;
    private final class_2680 state = new class_2680(this);

    class_2248(String id, Kind kind, float hardness, boolean needsTool) {
        this.id = id;
        this.kind = kind;
        this.hardness = hardness;
        this.needsTool = needsTool;
    }

    /** The block's id, "minecraft:stone". */
    public String id() { return id; }
    public class_2680 method_9564() { return state; }

    /** A player or mob placed this block; the stand-in's blocks do nothing more then. */
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
    }

    @Override public String toString() { return "Block{" + id + "}"; }
}
