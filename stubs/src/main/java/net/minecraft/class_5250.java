// Stand-in for Minecraft's MutableComponent: a literal with appended parts and a style.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    public class_5250(String text) { this.text = text; }

    public class_5250 method_10852(class_2561 part) { siblings.add(part); return this; }
    public class_5250 method_10862(class_2583 s) { style = s; return this; }
    public class_5250 method_27692(class_124 f) { style = style.with(f); return this; }
    public class_5250 method_27695(class_124... fs) { for (class_124 f : fs) method_27692(f); return this; }
    public class_2583 method_10866() { return style; }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(text);
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }
    /**
     * In this stub toString gives the plain text; the game's gives a debug form naming the
     * contents, style and siblings.
     */
    @Override public String toString() { return getString(); }
}
