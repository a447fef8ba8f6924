// Stand-in for Minecraft's InteractionResult: PASS (field_5811), SUCCESS (field_5812), FAIL (field_5814).
package net.minecraft;

public interface class_1269 {
    class_1269 field_5811 = new Plain("PASS");
    class_1269 field_5812 = new Plain("SUCCESS");
    class_1269 field_5814 = new Plain("FAIL");
    class_1269 field_21466 = new Plain("CONSUME");

    record Plain(String name) implements class_1269 { }
}
