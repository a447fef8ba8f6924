// Stand-in for Minecraft's EquipmentSlot: the hands and the four armour slots.
package net.minecraft;

public enum class_1304 {
    field_6173, field_6171, field_6166, field_6172, field_6174, field_6169;

    /** Hand slots or armour slots. */
    public enum class_1305 { field_6177, field_6178 }

    public class_1305 method_5925() { return ordinal() < 2 ? class_1305.field_6177 : class_1305.field_6178; }
}
