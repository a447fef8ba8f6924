// Stand-in for Minecraft's EquipmentSlot: the hands, the four armour slots, and an animal's body
// (armour, a harness) and saddle slots.
package net.minecraft;

public enum class_1304 {
    field_6173, field_6171, field_6166, field_6172, field_6174, field_6169, field_48824, field_55946;

    /** Hand slots, armour slots, or an animal's slots. */
    public enum class_1305 { field_6177, field_6178, field_48825 }

    public class_1305 method_5925() { return ordinal() < 2 ? class_1305.field_6177 : ordinal() < 6 ? class_1305.field_6178 : class_1305.field_48825; }
}
