// Stand-in for Minecraft's EntityTypeTags: the tags the mod tests, and which entity types are in them.
package net.minecraft;

public final class class_3483 {
    private static final class_5321<class_2378<class_1299<?>>> REGISTRY = class_5321.method_29180(class_2960.method_60656("entity_type"));

    /** Entity types that freezing hurts five times as much. */
    public static final class_6862<class_1299<?>> field_29826 = class_6862.method_40092(REGISTRY, class_2960.method_60656("freeze_hurts_extra_types"))
            .with("minecraft:strider", "minecraft:blaze", "minecraft:magma_cube");

    private class_3483() {}
}
