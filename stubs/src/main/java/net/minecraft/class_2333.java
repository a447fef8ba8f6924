// Stand-in for Minecraft's EndPortalFrameBlock: its eye and facing properties; its default state has
// no eye and faces north.
package net.minecraft;

public class class_2333 extends class_2248 {
    public static final class_2769<Boolean> field_10958 = new class_2769<>("eye");
    public static final class_2769<class_2350> field_10954 = new class_2769<>("facing");

    class_2333(String id) { super(id, Kind.SOLID, -1, false); }

    @Override public class_2680 method_9564() {
        return super.method_9564().method_11657(field_10958, false).method_11657(field_10954, class_2350.field_11043);
    }
}
