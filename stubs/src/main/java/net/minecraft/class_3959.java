// Stand-in for Minecraft's ClipContext: a segment to trace through blocks, which block shapes stop
// it (collision or outline) and whether fluids do.
package net.minecraft;

public class class_3959 {
    public enum class_3960 { field_17558, field_17559, field_23142 }
    public enum class_242 { field_1348, field_1345, field_1347 }

    private final class_243 from, to;
    private final class_3960 block;
    private final class_242 fluid;

    public class_3959(class_243 from, class_243 to, class_3960 block, class_242 fluid, class_1297 entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public class_243 method_17750() { return from; }
    public class_243 method_17747() { return to; }

    /** Whether a state stops the trace. */
    boolean stops(class_2680 s) {
        if (s.isFluid()) return fluid != class_242.field_1348;
        return block == class_3960.field_17558 ? s.method_51366() : s.hasOutline();
    }
}
