// Stand-in for Minecraft's FluidState: the fluid in a block (the empty fluid in most).
package net.minecraft;

public final class class_3610 {
    private final class_3611 fluid;

    class_3610(class_3611 fluid) { this.fluid = fluid; }
}
