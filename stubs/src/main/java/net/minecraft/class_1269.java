// Stand-in for Minecraft's InteractionResult: PASS (field_5811), FAIL (field_5814), and the successes
// SUCCESS (field_5812, the hand swings) and CONSUME (field_21466, no swing), which consume the action.
package net.minecraft;

public interface class_1269 {
    class_1269 field_5811 = new Plain("PASS");
    class_9860 field_5812 = new class_9860(class_9861.field_52427);
    class_1269 field_5814 = new Plain("FAIL");
    class_9860 field_21466 = new class_9860(class_9861.field_52426);

    /** Whether the interaction took effect, so nothing else should be tried. */
    default boolean method_23665() { return false; }

    record Plain(String name) implements class_1269 { }

    /** A success, with who swings the hand for it. */
    record class_9860(class_9861 comp_2909) implements class_1269 {
        @Override public boolean method_23665() { return true; }
    }

    /** Who swings the hand for a success: nobody (field_52426), the client, or the server. */
    enum class_9861 { field_52426, field_52427, field_52428 }
}
