// Stand-in for Minecraft's ServerboundPlayerActionPacket: a player starts, aborts or finishes
// breaking a block.
package net.minecraft;

public record class_2846(class_2847 action, class_2338 pos, class_2350 direction) {
    public enum class_2847 { field_12968, field_12971, field_12973 }
}
