// Stand-in for Minecraft's GameType: survival, creative, adventure, spectator.
package net.minecraft;

public enum class_1934 {
    field_9215, field_9220, field_9216, field_9219;

    public boolean method_8386() { return this == field_9220; }
    /** Adventure and spectator players may not break or place blocks. */
    public boolean method_8388() { return this == field_9216 || this == field_9219; }

    /** Sets the abilities that come with the mode. */
    public void method_8382(class_1656 a) {
        a.field_7477 = this == field_9220;
        a.field_7478 = this == field_9220 || this == field_9219;
        a.field_7480 = a.field_7478;
        if (this == field_9219) a.field_7479 = true;
        else if (!a.field_7478) a.field_7479 = false;
    }
}
