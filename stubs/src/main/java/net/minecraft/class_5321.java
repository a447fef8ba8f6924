// Stand-in for Minecraft's ResourceKey: one interned key object per id, so keys compare with ==.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_5321<T> {
    private static final Map<String, class_5321<?>> KEYS = new ConcurrentHashMap<>();
    private static final class_5321<?> ROOT = new class_5321<>(class_2960.method_60655("minecraft", "root"));
    private final class_2960 id;

    private class_5321(class_2960 id) { this.id = id; }

    @SuppressWarnings("unchecked")
    public static <T> class_5321<T> method_29179(class_5321<?> registry, class_2960 id) {
        return (class_5321<T>) KEYS.computeIfAbsent(registry + "/" + id, k -> new class_5321<>(id));
    }
    /** The key of a registry (under the root registry). */
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 id) { return method_29179(ROOT, id); }
    public class_2960 method_29177() { return id; }
    @Override public String toString() { return "ResourceKey[" + id + "]"; }
}
