// Stand-in for Minecraft's Projectile: an entity with an owner that pushes what it hits along its flight.
package net.minecraft;

import it.unimi.dsi.fastutil.doubles.DoubleDoubleImmutablePair;

public abstract class class_1676 extends class_1297 {
    private class_1297 owner;

    protected class_1676(class_1299<?> type, class_1937 level) { super(type, level); }

    public class_1297 method_24921() { return owner; }
    public void method_7432(class_1297 owner) { this.owner = owner; }

    /** The horizontal direction the target is knocked back in: the projectile's own flight direction. */
    public DoubleDoubleImmutablePair method_59959(class_1309 target, class_1282 source) {
        class_243 v = method_18798();
        return DoubleDoubleImmutablePair.of(v.field_1352, v.field_1350);
    }
}
