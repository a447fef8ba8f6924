// Stand-in for Minecraft's ItemCooldowns: per item, the server tick at which its cooldown ends.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final class_1657 owner;
    private final Map<class_1792, Integer> endTicks = new HashMap<>();
    private final Map<class_1792, Integer> lengths = new HashMap<>();

    public class_1796(class_1657 owner) { this.owner = owner; }

    private int now() { return owner.method_73183().method_8503().method_3780(); }

    public boolean method_7904(class_1799 stack) {
        Integer end = endTicks.get(stack.method_7909());
        return end != null && end > now();
    }
    /** How much of the item's cooldown is left, from 1 (just started) to 0 (none). */
    public float method_7905(class_1799 stack, float partialTick) {
        Integer end = endTicks.get(stack.method_7909()), length = lengths.get(stack.method_7909());
        if (end == null || end <= now() || length == null) return 0;
        return (end - now() - partialTick) / length;
    }
    /** Puts the stack's item on cooldown for some ticks. */
    public void set(class_1799 stack, int ticks) {
        endTicks.put(stack.method_7909(), now() + ticks);
        lengths.put(stack.method_7909(), ticks);
    }
}
