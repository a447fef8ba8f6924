// Stand-in for Minecraft's TagKey: a registry key and a tag id. Members are not loaded from data:
// the classes that declare tags (block, item, entity type and damage type tags) say which values
// are in them, by id, in one table here.
package net.minecraft;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public record class_6862<T>(class_5321<? extends class_2378<T>> comp_326, class_2960 comp_327) {
    private static final Map<class_6862<?>, Set<String>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    /** This tag, with the values of these ids as its members. */
    class_6862<T> with(String... ids) {
        MEMBERS.put(this, Set.of(ids));
        return this;
    }
    /** Whether the value with the id is in this tag. */
    boolean contains(String id) { return MEMBERS.getOrDefault(this, Set.of()).contains(id); }
}
