// Stand-in for Minecraft's MobEffects: the effects the mod names.
package net.minecraft;

public final class class_1294 {
    private static final class_5321<class_2378<class_1291>> REGISTRY = class_5321.method_29180(class_2960.method_60656("mob_effect"));

    public static final class_6880<class_1291> field_5913 = register("jump_boost");
    public static final class_6880<class_1291> field_5906 = register("slow_falling");

    private class_1294() {}

    private static class_6880<class_1291> register(String path) {
        class_2960 id = class_2960.method_60656(path);
        // The holder joins no registry here, unlike Minecraft, which registers each effect in its
        // built-in registry.
        return new class_6880.class_6883<>(class_5321.method_29179(REGISTRY, id), new class_1291(id.toString()));
    }
}
