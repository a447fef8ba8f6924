// Stand-in for Minecraft's BuiltInRegistries: the item registry, filled by the Items class.
package net.minecraft;

public final class class_7923 {
    public static final class_2370<class_1792> field_41178 = new class_2370<>();
    /** The entity types, by their ids; every type registers itself as it is made. */
    public static final class_2370<class_1299<?>> field_41177 = new class_2370<>();

    static {
        // Registers every item; Items registers into the field above, which is set by now.
        class_1802.bootstrap();
    }

    private class_7923() {}
}
