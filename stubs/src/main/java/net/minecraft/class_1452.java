// Stand-in for Minecraft's Pig: a mob with 10 health that stands about.
package net.minecraft;

public class class_1452 extends class_1308 {
    public class_1452(class_1299<? extends class_1452> type, class_1937 level) {
        super(type, level);
        method_6033(10);
    }

    @Override public float method_6063() { return 10; }
}
