// Stand-in for Minecraft's AbstractArrow: a projectile shot by an owner.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    protected class_1665(class_1299<?> type, class_1937 level) { super(type, level); }
}
