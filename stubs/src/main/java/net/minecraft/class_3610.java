// Stand-in for Minecraft's FluidState: the fluid in a block (the empty fluid in most).
package net.minecraft;

public final class class_3610 {
    private final class_3611 fluid;

    class_3610(class_3611 fluid) { this.fluid = fluid; }

    public boolean method_15769() { return fluid == class_3612.field_15906; }
}
