// Stand-in for Minecraft's BuiltInRegistries: the item registry, filled by the Items class.
package net.minecraft;

public final class class_7923 {
    /** The blocks, by their ids. */
    public static final class_2370<class_2248> field_41175 = new class_2370<>();
    public static final class_2370<class_1792> field_41178 = new class_2370<>();
    /** The entity types, by the id each type carries. */
    public static final class_2370<class_1299<?>> field_41177 = new class_2370<>();

    static {
        for (class_2248 b : class_2246.all()) field_41175.register(class_2960.method_60654(b.id()), b);
        // Registers every item; Items registers into the field above, which is set by now.
        class_1802.bootstrap();
        for (class_1299<?> type : class_1299.ALL) field_41177.register(class_2960.method_60654(type.id()), type);
    }

    private class_7923() {}
}
