// Stand-in for Minecraft's BlockState: the one state of a block, answering what the block is, its
// collision and how fast a player breaks it.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }
    public boolean method_27852(class_2248 b) { return block == b; }
    public boolean method_26215() { return block.kind == class_2248.Kind.AIR; }
    /** Blocks motion: a full solid cube. */
    public boolean method_51366() { return block.kind == class_2248.Kind.SOLID; }
    /** Has an outline a player's aim stops at (solid and passable blocks). */
    public boolean hasOutline() { return block.kind == class_2248.Kind.SOLID || block.kind == class_2248.Kind.PASSABLE; }
    /** The collision shape: a full block for solid blocks, else empty. */
    public class_265 method_26220(class_1922 level, class_2338 pos) { return method_51366() ? class_259.method_1077() : class_259.method_1073(); }
    public boolean isFluid() { return block.kind == class_2248.Kind.FLUID; }
    /** Can be replaced by placing a block into it. */
    public boolean method_45474() { return block.kind == class_2248.Kind.AIR || block.kind == class_2248.Kind.FLUID || block.kind == class_2248.Kind.FIRE; }
    /** Destroy time; negative for unbreakable blocks. */
    public float method_26214(class_1922 level, class_2338 pos) { return block.hardness; }
    public boolean needsTool() { return block.needsTool; }

    /** A player starts hitting the block; no stand-in block reacts. */
    public void method_26179(class_1937 level, class_2338 pos, class_1657 player) { }

    /**
     * The share of the block a player breaks per tick, bare-handed: 1 / hardness / 30, or / 100 for
     * blocks that need a tool; five times slower off the ground or in water. 0 for unbreakable
     * blocks, 1 (instant) for blocks of no hardness.
     */
    public float method_26165(class_1657 player, class_1922 level, class_2338 pos) {
        float h = block.hardness;
        if (h < 0) return 0;
        if (h == 0) return 1;
        float speed = 1;
        if (!player.method_24828() || player.method_5799()) speed /= 5;
        return speed / h / (block.needsTool ? 100 : 30);
    }

    @Override public String toString() { return block.id(); }
}
