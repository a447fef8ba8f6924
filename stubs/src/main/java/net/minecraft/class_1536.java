// Stand-in for Minecraft's FishingHook: the bobber a fishing rod casts. It flies from its owner's
// eyes along the look and falls. It is gone once the owner is removed or dead, holds no fishing rod
// in either hand or is more than 32 blocks away; whenever it goes, the owner's field_7513 is cleared.
package net.minecraft;

public class class_1536 extends class_1676 {
    public class_1536(class_1657 owner, class_1937 level) {
        super(class_1299.field_6133, level);
        method_7432(owner);
        class_243 eyes = owner.method_33571();
        method_5814(eyes.field_1352, eyes.field_1351 - 0.1, eyes.field_1350);
        method_18799(class_243.method_1030(owner.method_36455(), owner.method_36454()).method_1021(0.6));
        owner.field_7513 = this;
    }

    @Override protected double gravity() { return 0.03; }

    @Override public void method_5773() {
        if (!(method_24921() instanceof class_1657 owner) || !owner.method_5805() || !holdsRod(owner)
                || owner.method_73189().method_1025(method_73189()) > 32 * 32) {
            method_31472();
            return;
        }
        super.method_5773();
    }

    private static boolean holdsRod(class_1657 p) {
        return p.method_6047().method_31574(class_1802.field_8378) || p.method_6079().method_31574(class_1802.field_8378);
    }

    @Override public void method_31472() {
        super.method_31472();
        if (method_24921() instanceof class_1657 owner && owner.field_7513 == this) owner.field_7513 = null;
    }
}
