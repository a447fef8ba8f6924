// Stand-in for Minecraft's ItemAttributeModifiers (the ATTRIBUTE_MODIFIERS component): modifiers of
// attributes, each for an equipment slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public record class_9285(List<class_9285.class_9287> comp_2393) {
    /** One modifier of an attribute, applying while the item is in the slot (null: any slot). */
    public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396, class_1304 slot) {
        boolean appliesIn(class_1304 s) { return slot == null || slot == s; }
    }

    /** Passes each modifier that applies in the slot. */
    public void method_57482(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> action) {
        for (class_9287 e : comp_2393) if (e.appliesIn(slot)) action.accept(e.comp_2395(), e.comp_2396());
    }

    /** A base value with the modifiers that apply in the slot. */
    public double method_57481(double base, class_1304 slot) {
        List<class_1322> mods = new ArrayList<>();
        method_57482(slot, (a, m) -> mods.add(m));
        return class_1320.apply(base, mods);
    }
}
