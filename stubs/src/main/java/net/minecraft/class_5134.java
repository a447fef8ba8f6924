// Stand-in for Minecraft's Attributes: the attributes the mod reads, with their default values.
package net.minecraft;

public final class class_5134 {
    private static final class_5321<class_2378<class_1320>> REGISTRY = class_5321.method_29180(class_2960.method_60656("attribute"));

    public static final class_6880<class_1320> field_23724 = register("armor", 0);
    public static final class_6880<class_1320> field_23719 = register("movement_speed", 0.1);
    public static final class_6880<class_1320> field_23721 = register("attack_damage", 1);
    public static final class_6880<class_1320> field_23723 = register("attack_speed", 4);
    public static final class_6880<class_1320> field_47758 = register("block_interaction_range", 4.5);
    public static final class_6880<class_1320> field_47759 = register("entity_interaction_range", 3);

    private class_5134() {}

    private static class_6880<class_1320> register(String path, double defaultValue) {
        class_2960 id = class_2960.method_60656(path);
        // Unlike the game, which registers each attribute in the built-in attribute registry, this
        // stub only makes a keyed holder and registers nothing.
        return new class_6880.class_6883<>(class_5321.method_29179(REGISTRY, id), new class_1320(id.toString(), defaultValue));
    }
}
