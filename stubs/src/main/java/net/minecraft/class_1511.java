// Stand-in for Minecraft's EndCrystal: only the type (the mod tells crystal blasts apart by it).
package net.minecraft;

public class class_1511 extends class_1297 {
    public class_1511(class_1299<? extends class_1511> type, class_1937 level) { super(type, level); }
}
