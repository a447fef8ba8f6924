// Stand-in for Minecraft's Boat (the oak boat): it floats at the top of the water it is in, and
// moves where its rider steers; on land it falls and slides like any entity.
package net.minecraft;

public class Boat extends class_1297 {
    public Boat(class_1299<? extends Boat> type, class_1937 level) { super(type, level); }

    @Override protected void travel() {
        super.travel();
        class_2338 at = method_24515();
        if (!method_73183().method_8320(at).isFluid()) return;
        // Sunk into water: back up to its surface, still.
        while (method_73183().method_8320(at).isFluid()) at = at.method_10084();
        method_5814(method_23317(), at.method_10264(), method_23321());
        class_243 v = method_18798();
        method_18800(v.field_1352, 0, v.field_1350);
    }
}
