// Stand-in for Minecraft's Heightmap: only its types, which say what counts as a column's surface.
package net.minecraft;

public class class_2902 {
    public enum class_2903 {
        field_13194, field_13202, field_13195, field_13200, field_13197, field_13203;

        /** Whether a state counts as surface for this type: anything for the world-surface types,
         *  solid blocks for the ocean-floor ones, solid blocks and fluids for the motion-blocking ones. */
        public boolean counts(class_2680 s) {
            return switch (this) {
                case field_13194, field_13202 -> !s.method_26215();
                case field_13195, field_13200 -> s.method_51366();
                case field_13197, field_13203 -> s.method_51366() || s.isFluid();
            };
        }
    }
}
