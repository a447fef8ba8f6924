// Stand-in for Minecraft's Enchantment: only the type; an enchantment is known by its holder's key
// (e.g. minecraft:riptide), one holder per id.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_1887 {
    private static final Map<class_2960, class_6880<class_1887>> HOLDERS = new ConcurrentHashMap<>();

    /** The holder of the enchantment with the id (every id names one here). */
    static class_6880<class_1887> holder(class_2960 id) {
        return HOLDERS.computeIfAbsent(id, i -> new class_6880.class_6883<>(class_5321.method_29179(class_7924.field_41265, i), new class_1887()));
    }
}
