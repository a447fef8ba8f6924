// Stand-in for Minecraft's Enchantment: only the type; an enchantment is known by its holder's key
// (e.g. minecraft:riptide), one holder per enchantment, from the registry class_5455 keeps.
package net.minecraft;

public final class class_1887 {
    /** The holder of the registered enchantment with the id, if there is one. */
    static java.util.Optional<class_6880.class_6883<class_1887>> holder(class_2960 id) {
        return class_5455.ENCHANTMENTS.method_46746(class_5321.method_29179(class_7924.field_41265, id));
    }
}
