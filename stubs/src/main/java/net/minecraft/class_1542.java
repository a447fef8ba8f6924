// Stand-in for Minecraft's ItemEntity: a stack lying in the world. It falls and slides, is picked up
// by a player who touches it once its pickup delay has passed, and vanishes after 5 minutes.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack;
    private int pickupDelay, age;

    public class_1542(class_1937 level, double x, double y, double z, class_1799 stack) {
        super(class_1299.field_6052, level);
        this.stack = stack;
        method_5814(x, y, z);
        method_18799(new class_243(Math.random() * 0.2 - 0.1, 0.2, Math.random() * 0.2 - 0.1));
    }

    public void method_6982(int ticks) { pickupDelay = ticks; }

    @Override protected double gravity() { return 0.04; }

    @Override public void method_5773() {
        super.method_5773();
        if (pickupDelay > 0) pickupDelay--;
        if (++age >= 6000 || stack.method_7960()) method_31472();
    }

    /** A touching player picks the stack up, as much as fits, once the pickup delay has passed. */
    @Override public void method_5694(class_1657 player) {
        if (pickupDelay > 0 || method_31481()) return;
        player.method_31548().method_7394(stack);
        if (stack.method_7960()) method_31472();
    }
}
