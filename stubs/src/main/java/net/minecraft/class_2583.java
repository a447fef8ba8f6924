// Stand-in for Minecraft's Style: formatting flags of a text.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(EnumSet.noneOf(class_124.class));
    private final Set<class_124> formats;

    private class_2583(Set<class_124> formats) { this.formats = formats; }

    class_2583 with(class_124 f) { EnumSet<class_124> s = formats.isEmpty() ? EnumSet.noneOf(class_124.class) : EnumSet.copyOf(formats); s.add(f); return new class_2583(s); }
    /**
     * False only drops the italic flag here; Minecraft's Style keeps an explicit false apart from
     * unset.
     */
    public class_2583 method_10978(boolean italic) {
        EnumSet<class_124> s = formats.isEmpty() ? EnumSet.noneOf(class_124.class) : EnumSet.copyOf(formats);
        if (italic) s.add(class_124.field_1056); else s.remove(class_124.field_1056);
        return new class_2583(s);
    }
    public boolean has(class_124 f) { return formats.contains(f); }
}
