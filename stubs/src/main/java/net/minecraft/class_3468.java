// Stand-in for Minecraft's Stats: the custom statistics the mod awards.
package net.minecraft;

public final class class_3468 {
    public static final class_2960 field_15380 = class_2960.method_60656("damage_blocked_by_shield");

    private class_3468() {}
}
