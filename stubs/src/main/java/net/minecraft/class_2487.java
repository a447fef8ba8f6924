// Stand-in for Minecraft's CompoundTag: named values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10556(String key, boolean value) { values.put(key, value); }
    /** The boolean under a key, or the fallback when there is none. */
    public boolean method_68566(String key, boolean fallback) {
        return values.get(key) instanceof Boolean b ? b : fallback;
    }
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        copy.values.putAll(values);
        return copy;
    }
    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
