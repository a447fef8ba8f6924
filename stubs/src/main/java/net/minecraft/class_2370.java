// Stand-in for Minecraft's MappedRegistry: a registry kept in two maps, filled at start-up.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2370<T> implements class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private final Map<class_2960, class_6880.class_6883<T>> holders = new HashMap<>();

    /** Registers a value under an id and returns it. */
    public <V extends T> V register(class_2960 id, V value) {
        if (byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        ids.put(value, id);
        return value;
    }

    @Override public class_2960 method_10221(T value) { return ids.get(value); }
    @Override public Optional<T> method_17966(class_2960 id) { return Optional.ofNullable(byId.get(id)); }

    /** One holder per registered value, made at its first lookup, so holders of the same value are the same object. */
    @Override public class_6880.class_6883<T> method_46747(class_5321<T> key) {
        return method_46746(key).orElseThrow(() -> new IllegalStateException("Missing key: " + key));
    }

    @Override public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key) {
        T value = byId.get(key.method_29177());
        return value == null ? Optional.empty() : Optional.of(holders.computeIfAbsent(key.method_29177(), id -> new class_6880.class_6883<>(key, value)));
    }
}
