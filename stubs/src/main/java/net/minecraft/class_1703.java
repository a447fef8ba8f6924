// Stand-in for Minecraft's AbstractContainerMenu: the menu a player has open. With no client screen
// to keep in step, broadcasting its changes does nothing.
package net.minecraft;

public class class_1703 {
    public void method_7623() { }
    /** The stack on the cursor; nothing in the stand-in picks one up, so it is always empty. */
    public class_1799 method_34255() { return class_1799.field_8037; }
}
