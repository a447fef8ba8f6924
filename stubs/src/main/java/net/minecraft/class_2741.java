// Stand-in for Minecraft's BlockStateProperties: the block state properties the mod sets.
package net.minecraft;

public final class class_2741 {
    /** The horizontal axis a nether portal spans. */
    public static final class_2769<class_2350.class_2351> field_12529 = new class_2769<>("axis");

    private class_2741() {}
}
