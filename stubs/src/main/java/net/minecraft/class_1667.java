// Stand-in for Minecraft's Arrow: flies under gravity (0.05 a tick) and drag (0.99); the first living
// thing in its path other than its shooter takes its speed times 2 in damage (rounded up), and it is
// gone on hitting that or a block, or after a minute.
package net.minecraft;

public class class_1667 extends class_1665 {
    /** An arrow of the shooter's, at its eyes less a tenth of a block. */
    public class_1667(class_1937 level, class_1309 shooter) {
        super(class_1299.field_6122, level);
        method_7432(shooter);
        method_5814(shooter.method_23317(), shooter.method_23320() - 0.1, shooter.method_23321());
    }

    @Override public void method_5773() {
        field_6012++;
        if (field_6012 > 1200 || !(method_73183() instanceof class_3218 level)) {
            method_31472();
            return;
        }
        class_243 from = method_73189(), v = method_18798(), to = from.method_1019(v);
        class_3965 block = level.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (block.method_17783() != class_239.class_240.field_1333) to = block.method_17784();
        class_3966 hit = class_1675.method_18075(this, from, to, method_5829().method_18804(v).method_1014(1),
                e -> e instanceof class_1309 living && living.method_5805() && e != method_24921()
                        && !(e instanceof class_1657 p && p.method_7325()), Double.MAX_VALUE);
        if (hit != null) {
            class_1309 victim = (class_1309) hit.method_17782();
            if (victim.method_64397(level, new class_1282("arrow", this, method_24921()), (float) Math.ceil(v.method_1033() * 2))
                    && method_24921() instanceof class_1309 shooter) shooter.method_6114(victim);
            method_31472();
            return;
        }
        if (block.method_17783() != class_239.class_240.field_1333) {
            method_31472();
            return;
        }
        method_5814(to.field_1352, to.field_1351, to.field_1350);
        method_18799(new class_243(v.field_1352 * 0.99, v.field_1351 * 0.99 - 0.05, v.field_1350 * 0.99));
    }
}
