// Stand-in for Minecraft's Fluid: a kind of fluid, with its one state.
package net.minecraft;

public final class class_3611 {
    private final class_3610 state = new class_3610(this);

    class_3611() {}

    public class_3610 method_15785() { return state; }
}
