// Stand-in for Minecraft's AttributeInstance: an entity's own modifiers of one attribute, by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    /** Takes off the modifier with that id, if there is one. */
    public void method_6200(class_2960 id) { modifiers.remove(id); }
}
