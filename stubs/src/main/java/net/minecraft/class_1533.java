// Stand-in for Minecraft's ItemFrame: a frame hanging in place; nothing puts a stack in the stand-in's,
// so it holds none.
package net.minecraft;

public class class_1533 extends class_1297 {
    public class_1533(class_1299<? extends class_1533> type, class_1937 level) { super(type, level); }

    public class_1799 method_6940() { return class_1799.field_8037; }

    /** A frame hangs where it is put. */
    @Override protected void travel() { }
}
