// Stand-in for Minecraft's ServerChunkCache: the level's chunk map; every chunk is loaded.
package net.minecraft;

public class class_3215 {
    public final class_3898 field_17254;

    public class_3215(class_1937 level) { field_17254 = new class_3898(level); }

    public class_2818 method_21730(int x, int z) {
        return (class_2818) field_17254.method_17216((long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32).method_60463(class_2806.field_12803);
    }
}
