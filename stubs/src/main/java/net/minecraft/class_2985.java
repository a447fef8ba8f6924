// Stand-in for Minecraft's PlayerAdvancements: its triggers stop and start listening. The stand-in
// has no advancements to trigger, so it keeps nothing.
package net.minecraft;

public class class_2985 {
    public void method_12881() { }
    public void method_12886(class_2989 manager) { }
}
