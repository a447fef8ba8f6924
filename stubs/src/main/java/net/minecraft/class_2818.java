// Stand-in for Minecraft's LevelChunk: a loaded chunk (every stand-in chunk is).
package net.minecraft;

public class class_2818 extends class_2791 {
    public class_2818(class_1937 level, int x, int z) { super(level, x, z); }

    /** The fluid in a block: water in water blocks, else none. */
    public class_3610 method_8316(class_2338 pos) {
        return (method_8320(pos).isFluid() ? class_3612.field_15910 : class_3612.field_15906).method_15785();
    }
}
