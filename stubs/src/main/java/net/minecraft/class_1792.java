// Stand-in for Minecraft's Item: its id (given when Items registers it), stack size and default data
// components. Food is used by starting to use it; after 32 ticks it is eaten: the food data gains
// its nutrition and saturation and the stack shrinks by one.
package net.minecraft;

import java.util.Map;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final Map<class_9331<?>, Object> components;

    public class_1792(int maxCount, Map<class_9331<?>, Object> components) {
        this.maxCount = maxCount;
        this.components = Map.copyOf(components);
    }

    @Override public class_1792 method_8389() { return this; }
    public int method_7882() { return maxCount; }
    /** The components every new stack of this item starts with. */
    public Map<class_9331<?>, Object> defaultComponents() { return components; }
    public class_1799 method_7854() { return new class_1799(this); }
    /** The translation key of its name: "item.minecraft.bow", or "block.minecraft.obsidian" for a block's item. */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return (this instanceof class_1747 ? "block." : "item.") + id.method_12836() + "." + id.method_12832();
    }

    /** Right-click with the item: food and blocking items start being used. */
    public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        class_4174 food = stack.method_58694(class_9334.field_50075);
        if (food != null) {
            if (!food.comp_2493() && !player.method_7344().method_7587()) return class_1269.field_5814;
            player.method_6019(hand);
            return class_1269.field_21466;
        }
        if (stack.method_57826(class_9334.field_56396)) {
            player.method_6019(hand);
            return class_1269.field_21466;
        }
        return class_1269.field_5811;
    }

    /** Ticks a use lasts: 32 for food, a long hold for blocking items, else none. */
    public int method_7881(class_1799 stack, class_1309 user) {
        if (stack.method_57826(class_9334.field_50075)) return 32;
        return stack.method_57826(class_9334.field_56396) ? 72000 : 0;
    }

    /** The user let go of the item before its use ran out; most items do nothing then. */
    public boolean method_7840(class_1799 stack, class_1937 level, class_1309 user, int remainingUseTicks) { return false; }

    /** The use ran its full time: food is eaten. Returns what the hand holds afterwards. */
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 user) {
        class_4174 food = stack.method_58694(class_9334.field_50075);
        if (food != null) {
            if (user instanceof class_1657 player) player.method_7344().eat(food);
            stack.method_7934(1);
        }
        return stack;
    }

    @Override public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "unregistered item" : id.toString();
    }
}
