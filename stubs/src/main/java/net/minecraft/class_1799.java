// Stand-in for Minecraft's ItemStack: an item, a count and the stack's data components (a copy of
// the item's defaults that the stack may change).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components;

    public class_1799(class_1935 item) { this(item, 1); }
    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
        this.components = new LinkedHashMap<>(this.item.defaultComponents());
    }
    /** A stack of the item registered under an id ("minecraft:bread"); air when none is. */
    public class_1799(String id, int count) {
        this(class_7923.field_41178.method_17966(class_2960.method_60654(id)).orElse(class_1802.field_8162), count);
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public String itemId() { return String.valueOf(class_7923.field_41178.method_10221(item)); }
    public boolean method_31574(class_1792 item) { return method_7909() == item; }
    public boolean method_7960() { return count <= 0 || item == class_1802.field_8162; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { this.count = count; }
    public void method_7933(int amount) { count += amount; }
    public void method_7934(int amount) { count -= amount; }
    public int method_7914() { return item.method_7882(); }
    /** The damage the stack takes before it breaks (MAX_DAMAGE); 0 for items that take none. */
    public int method_7936() { return method_58695(class_9334.field_50072, 0); }
    /** Takes up to n off this stack into a new one. */
    public class_1799 method_7971(int n) {
        class_1799 part = method_7972();
        part.method_7939(Math.min(n, method_7947()));
        method_7934(part.method_7947());
        return part;
    }
    /** Uses the stack (right-click with it): its item decides. */
    public class_1269 method_7913(class_1937 level, class_1657 player, class_1268 hand) {
        return method_7909().method_7836(level, player, hand);
    }
    /** The name shown for the stack: its custom name, else its item id's path in words ("totem_of_undying" is "Totem Of Undying"). */
    public class_2561 method_7964() {
        if (components.get(class_9334.field_49631) instanceof class_2561 custom) return custom;
        StringBuilder name = new StringBuilder();
        class_2960 id = class_7923.field_41178.method_10221(item);
        for (String word : (id == null ? "unknown" : id.method_12832()).split("_"))
            name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return class_2561.method_43470(name.toString());
    }

    /** An empty stack (a used-up one too) has no components. */
    public boolean method_57826(class_9331<?> type) { return !method_7960() && components.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) { return method_7960() ? null : (T) components.get(type); }
    public <T> T method_58695(class_9331<? extends T> type, T fallback) {
        T value = method_58694(type);
        return value != null ? value : fallback;
    }
    /** Sets a component and returns its previous value (null sets nothing and removes it). */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }
    /** Whether the item is in an item tag (an emptied stack is in none). */
    public boolean method_31573(class_6862<class_1792> tag) { return !method_7960() && tag.contains(itemId()); }
    /** How many ticks a use of the stack lasts. */
    public int method_7935(class_1309 user) { return method_7909().method_7881(this, user); }
    /** The level of the enchantment whose id path is given ("breach"), 0 without it. */
    int enchantLevel(String path) {
        class_9304 e = method_58695(class_9334.field_49633, class_9304.field_49385);
        for (class_6880<class_1887> h : e.method_57534())
            if (h.method_40230().get().method_29177().method_12832().equals(path)) return e.method_57536(h);
        return 0;
    }
    /** Adds an enchantment at a level (a level of 0 or less removes it). */
    public void method_7978(class_6880<class_1887> enchantment, int level) {
        method_57379(class_9334.field_49633, method_58695(class_9334.field_49633, class_9304.field_49385).with(enchantment, level));
    }

    public class_1799 method_7972() {
        class_1799 copy = new class_1799(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }
    /** Same item and components (counts aside): such stacks merge in an inventory. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && Objects.equals(a.components, b.components);
    }
    @Override public String toString() { return count + " " + itemId(); }
}
