// Stand-in for Minecraft's Inventory (a player's): slots 0-8 are the hotbar, 9-35 the rest of the
// main list, 36-39 the armour (feet, legs, chest, head) and 40 the offhand. Armour and offhand live
// in the player's equipment; the selected hotbar slot is the main hand.
package net.minecraft;

public class class_1661 {
    private static final class_1304[] EQUIPMENT = { class_1304.field_6166, class_1304.field_6172, class_1304.field_6174,
            class_1304.field_6169, class_1304.field_6171 };

    public final class_1657 field_7546;
    public class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    private int selected;

    public class_1661(class_1657 player) { this.field_7546 = player; }

    public class_2371<class_1799> method_67533() { return field_7547; }
    public int method_67532() { return selected; }
    public void method_61496(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }
    public class_1799 method_7391() { return field_7547.get(selected); }

    public int method_5439() { return 41; }
    public class_1799 method_5438(int slot) {
        if (slot < 36) return field_7547.get(slot);
        return slot < 41 ? field_7546.method_6118(EQUIPMENT[slot - 36]) : class_1799.field_8037;
    }
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 36) field_7547.set(slot, stack);
        else if (slot < 41) field_7546.method_5673(EQUIPMENT[slot - 36], stack);
    }

    /**
     * Puts the stack into the inventory: first onto stacks of the same item and components (the
     * selected slot, the offhand, then the main list in order), then into empty main slots. The
     * stack keeps what did not fit. True when any of it went in.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        int before = stack.method_7947();
        int[] order = new int[37];
        order[0] = selected;
        order[1] = 40;
        for (int i = 0, n = 2; i < 36; i++) if (i != selected) order[n++] = i;
        for (int slot : order) {
            class_1799 there = method_5438(slot);
            if (!there.method_7960() && class_1799.method_31577(there, stack)) moveInto(there, stack);
        }
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            if (!field_7547.get(i).method_7960()) continue;
            class_1799 placed = stack.method_7972();
            placed.method_7939(0);
            moveInto(placed, stack);
            field_7547.set(i, placed);
        }
        return stack.method_7947() < before;
    }

    private static void moveInto(class_1799 there, class_1799 stack) {
        int n = Math.min(stack.method_7947(), there.method_7914() - there.method_7947());
        if (n <= 0) return;
        there.method_7933(n);
        stack.method_7934(n);
    }

    /** Takes the stack out of a slot, leaving it empty. */
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return stack;
    }

    /** Puts the stack into the inventory and drops whatever does not fit. */
    public void method_7398(class_1799 stack) {
        method_7394(stack);
        if (!stack.method_7960()) field_7546.method_7328(stack, false);
    }
}
