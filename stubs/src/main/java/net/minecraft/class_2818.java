// Stand-in for Minecraft's LevelChunk: a loaded chunk (every stand-in chunk is).
package net.minecraft;

public class class_2818 extends class_2791 {
    public class_2818(class_1937 level, int x, int z) { super(level, x, z); }
}
