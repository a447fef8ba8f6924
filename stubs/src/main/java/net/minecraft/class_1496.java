// Stand-in for Minecraft's AbstractHorse, serving as the horse: a mob that can be tamed, wears a
// saddle and armour in its equipment slots, and when ridden walks where its rider steers and jumps
// when its rider jumps.
package net.minecraft;

public class class_1496 extends class_1308 {
    private boolean tame;

    public class_1496(class_1299<? extends class_1496> type, class_1937 level) { super(type, level); }

    public void method_6766(boolean tame) { this.tame = tame; }

    @Override protected void travel() {
        if (method_5642() != null && method_5642().field_6282 && method_24828()) method_6043();
        super.travel();
    }
}
