// Stand-in for Minecraft's MinecartTNT: a minecart carrying TNT; here it only falls and slides, and
// other entities collide with it as with a block.
package net.minecraft;

public class class_1701 extends class_1297 {
    public class_1701(class_1299<? extends class_1701> type, class_1937 level) { super(type, level); }

    @Override public boolean method_30948() { return true; }
}
