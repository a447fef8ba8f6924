// Stand-in for Minecraft's ThrownEnderpearl: a pearl that flies under light gravity and is gone once
// it hits a block (the stand-in's pearls have no thrower to carry there).
package net.minecraft;

public class class_1684 extends class_1676 {
    public class_1684(class_1299<? extends class_1684> type, class_1937 level) { super(type, level); }

    @Override protected double gravity() { return 0.03; }
    @Override protected double verticalDrag() { return 0.99; }

    @Override public void method_5773() {
        super.method_5773();
        if (method_24828() || field_5976) method_31472();
    }
}
