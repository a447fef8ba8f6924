// Stand-in for Minecraft's LightningBolt: strikes once, hurting living things within 3 blocks for 5,
// and is gone after a few ticks.
package net.minecraft;

public class class_1538 extends class_1297 {
    private int life;

    public class_1538(class_1299<? extends class_1538> type, class_1937 level) { super(type, level); }

    @Override public void method_5773() {
        if (life++ == 0 && method_73183() instanceof class_3218 level)
            for (class_1297 e : level.method_8335(this, method_5829().method_1014(3)))
                if (e instanceof class_1309 l) l.method_64397(level, new class_1282("lightning_bolt", this, null), 5);
        if (life > 2) method_31472();
    }
}
