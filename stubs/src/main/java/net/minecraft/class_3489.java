// Stand-in for Minecraft's ItemTags: the tags the mod tests, and which items are in them.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public final class class_3489 {
    private static final class_5321<class_2378<class_1792>> REGISTRY = class_5321.method_29180(class_2960.method_60656("item"));

    public static final class_6862<class_1792> field_18317 = tag("arrows");
    public static final class_6862<class_1792> field_42611 = tag("swords");
    public static final class_6862<class_1792> field_42612 = tag("axes");

    private static final Map<class_6862<class_1792>, Set<String>> MEMBERS = Map.of(field_18317, Set.of("minecraft:arrow"));

    private class_3489() {}

    private static class_6862<class_1792> tag(String path) { return class_6862.method_40092(REGISTRY, class_2960.method_60656(path)); }

    static boolean contains(class_6862<class_1792> tag, class_1792 item) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(String.valueOf(class_7923.field_41178.method_10221(item)));
    }
}
