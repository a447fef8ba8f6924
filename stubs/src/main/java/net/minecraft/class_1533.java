// Stand-in for Minecraft's ItemFrame: a frame hanging in place that can hold a stack.
package net.minecraft;

public class class_1533 extends class_1297 {
    private class_1799 item = class_1799.field_8037;

    public class_1533(class_1299<? extends class_1533> type, class_1937 level) { super(type, level); }

    public class_1799 method_6940() { return item; }
    public void method_6935(class_1799 stack) { item = stack; }

    /** A frame hangs where it is put. */
    @Override protected void travel() { }
}
