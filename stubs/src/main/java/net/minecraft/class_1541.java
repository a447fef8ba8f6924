// Stand-in for Minecraft's PrimedTnt: lit TNT. It hops up, falls, and when its fuse runs out (80
// ticks unless set) it explodes with power 4 as the one who lit it, if anyone.
package net.minecraft;

public class class_1541 extends class_1297 {
    private int fuse = 80;
    private class_1309 owner;

    public class_1541(class_1299<? extends class_1541> type, class_1937 level) { super(type, level); }

    public class_1541(class_1937 level, double x, double y, double z, class_1309 owner) {
        this(class_1299.field_6063, level);
        method_5814(x, y, z);
        double a = Math.random() * Math.PI * 2;
        method_18799(new class_243(-Math.sin(a) * 0.02, 0.2, -Math.cos(a) * 0.02));
        this.owner = owner;
    }

    /** Who lit it, or null. */
    public class_1309 method_6970() { return owner; }
    public void method_6967(int fuse) { this.fuse = fuse; }

    @Override protected double gravity() { return 0.04; }

    @Override public void method_5773() {
        super.method_5773();
        if (--fuse > 0 || method_31481() || !(method_73183() instanceof class_3218 level)) return;
        method_31472();
        class_1282 source = new class_1282(owner != null ? "player_explosion" : "explosion", this, owner);
        new class_9892(level, this, source, new class_243(method_23317(), method_23318() + 0.0625, method_23321()), 4, false).explode();
    }
}
