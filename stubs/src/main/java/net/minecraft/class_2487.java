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
    public void method_10569(String key, int value) { values.put(key, value); }
    public void method_10582(String key, String value) { values.put(key, value); }
    public boolean method_10545(String key) { return values.containsKey(key); }
    /** The int under a key, or the fallback when there is none. */
    public int method_68083(String key, int fallback) {
        return values.get(key) instanceof Integer i ? i : fallback;
    }
    /** The string under a key, or the fallback when there is none. */
    public String method_68564(String key, String fallback) {
        return values.get(key) instanceof String s ? s : fallback;
    }
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        copy.values.putAll(values);
        return copy;
    }
    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
