// Stand-in for Minecraft's SectionPos: the 16-block cube an entity is in.
package net.minecraft;

public record class_4076(int x, int y, int z) {
    /** The section coordinate of a block coordinate. */
    public static int method_18675(int block) { return block >> 4; }
    public static class_4076 method_18680(class_1297 e) {
        class_2338 p = e.method_24515();
        return new class_4076(p.method_10263() >> 4, p.method_10264() >> 4, p.method_10260() >> 4);
    }
}
