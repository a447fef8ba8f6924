// Stand-in for Minecraft's Attribute: an id and a default value; modifiers are applied on top.
package net.minecraft;

public final class class_1320 {
    private final String id;
    private final double defaultValue;

    public class_1320(String id, double defaultValue) { this.id = id; this.defaultValue = defaultValue; }

    public double defaultValue() { return defaultValue; }

    /** The value from a base and modifiers: flat additions, then multiples of that sum, then each total multiplier. */
    public static double apply(double base, Iterable<class_1322> modifiers) {
        double sum = base;
        for (class_1322 m : modifiers) if (m.comp_2450() == class_1322.class_1323.field_6328) sum += m.comp_2449();
        double value = sum;
        for (class_1322 m : modifiers) if (m.comp_2450() == class_1322.class_1323.field_6330) value += sum * m.comp_2449();
        for (class_1322 m : modifiers) if (m.comp_2450() == class_1322.class_1323.field_6331) value *= 1 + m.comp_2449();
        return value;
    }
    @Override public String toString() { return id; }
}
