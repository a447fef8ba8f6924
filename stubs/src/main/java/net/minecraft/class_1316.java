// Stand-in for Minecraft's PlayerRideableJumping: a mount its rider makes jump with a charge.
package net.minecraft;

public interface class_1316 {
    void method_6155(int charge);
    void method_6156();
}
