// Stand-in for Minecraft's HappyGhast: a big mob that flies (no gravity, and it keeps its height),
// moving where its rider steers.
package net.minecraft;

public class HappyGhast extends class_1308 {
    public HappyGhast(class_1299<? extends HappyGhast> type, class_1937 level) { super(type, level); }

    @Override protected double gravity() { return 0; }
    @Override protected double verticalDrag() { return 0; }
}
