// Stand-in for Minecraft's PlayerAdvancements: only whether its triggers listen.
package net.minecraft;

public class class_2985 {
    private boolean listening = true;

    public void method_12881() { listening = false; }
    public void method_12886(class_2989 manager) { listening = true; }
    public boolean listening() { return listening; }
}
