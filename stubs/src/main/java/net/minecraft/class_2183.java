// Stand-in for Minecraft's EntityAnchorArgument: only its anchors (an entity's feet or eyes).
package net.minecraft;

public class class_2183 {
    public enum class_2184 {
        field_9853, field_9851;

        /** The anchor's point on an entity: feet (field_9853) or eyes (field_9851). */
        public class_243 method_9302(class_1297 e) { return this == field_9851 ? e.method_33571() : e.method_73189(); }
    }
}
