// Stand-in for Minecraft's DataComponents: the component types the mod reads or writes.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_9279> field_49628 = type("custom_data");
    public static final class_9331<class_4174> field_50075 = type("food");
    public static final class_9331<class_10707> field_56396 = type("blocks_attacks");
    public static final class_9331<class_10710> field_49612 = type("instrument");
    public static final class_9331<class_9304> field_49633 = type("enchantments");
    public static final class_9331<class_9285> field_49636 = type("attribute_modifiers");
    public static final class_9331<Integer> field_50072 = type("max_damage");
    public static final class_9331<Integer> field_49629 = type("damage");
    public static final class_9331<class_2561> field_49631 = type("custom_name");
    public static final class_9331<class_2561> field_50239 = type("item_name");
    public static final class_9331<class_9290> field_49632 = type("lore");
    /** Saves its holder from death (class_1309.method_6095 does the saving); only its presence is read. */
    public static final class_9331<Boolean> field_54274 = type("death_protection");
    public static final class_9331<class_9304> field_49643 = type("stored_enchantments");
    /** Weapon and tool data; no stand-in stack carries them, and only their presence is asked. */
    public static final class_9331<Object> field_55878 = type("weapon");
    public static final class_9331<Object> field_50077 = type("tool");

    private class_9334() {}

    private static <T> class_9331<T> type(String path) { return new class_9331.Simple<>(class_2960.method_60656(path)); }
}
