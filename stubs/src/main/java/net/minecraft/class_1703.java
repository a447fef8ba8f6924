// Stand-in for Minecraft's AbstractContainerMenu: the menu a player has open. With no client screen
// to keep in step, broadcasting its changes does nothing.
package net.minecraft;

public class class_1703 {
    public void method_7623() { }
}
