// Stand-in for Minecraft's ItemEnchantments (the ENCHANTMENTS component): enchantments with levels.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class class_9304 {
    public static final class_9304 field_49385 = new class_9304(Map.of());
    private final Map<class_6880<class_1887>, Integer> levels;

    private class_9304(Map<class_6880<class_1887>, Integer> levels) { this.levels = levels; }

    public boolean method_57543() { return levels.isEmpty(); }
    public Set<class_6880<class_1887>> method_57534() { return Collections.unmodifiableSet(levels.keySet()); }
    /** The level of an enchantment, 0 when absent. */
    public int method_57536(class_6880<class_1887> enchantment) { return levels.getOrDefault(enchantment, 0); }

    /** A copy with an enchantment set to a level (removed at 0 or less). */
    class_9304 with(class_6880<class_1887> enchantment, int level) {
        Map<class_6880<class_1887>, Integer> copy = new LinkedHashMap<>(levels);
        if (level > 0) copy.put(enchantment, level); else copy.remove(enchantment);
        return new class_9304(copy);
    }
    @Override public boolean equals(Object o) { return o instanceof class_9304 e && e.levels.equals(levels); }
    @Override public int hashCode() { return levels.hashCode(); }

    /** ItemEnchantments.Mutable: enchantments being put together. */
    public static final class class_9305 {
        private class_9304 value;

        public class_9305(class_9304 from) { value = from; }

        public void method_57547(class_6880<class_1887> enchantment, int level) { value = value.with(enchantment, level); }
        public class_9304 method_57549() { return value; }
    }
}
