// Stand-in for Minecraft's Items: the items the mod names, registered under their game ids.
package net.minecraft;

import java.util.Map;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", 64);
    public static final class_1792 field_8229 = register("bread", 64, class_9334.field_50075, new class_4174(5, 6.0F, false));
    public static final class_1792 field_8463 = register("golden_apple", 64, class_9334.field_50075, new class_4174(4, 9.6F, true));
    public static final class_1792 field_20412 = register("cobblestone", 64);
    public static final class_1792 field_8281 = register("obsidian", 64);
    public static final class_1792 field_8626 = register("tnt", 64);
    public static final class_1792 field_8827 = register("end_portal_frame", 64);
    public static final class_1792 field_8449 = register("ender_eye", 64);
    public static final class_1792 field_8814 = register("fire_charge", 64);
    public static final class_1792 field_8639 = register("firework_rocket", 64);
    public static final class_1792 field_49098 = register("wind_charge", 64);
    public static final class_1792 field_8884 = register("flint_and_steel", 1);
    public static final class_1792 field_8102 = register("bow", 1);
    public static final class_1792 field_8399 = register("crossbow", 1);
    public static final class_1792 field_8547 = register("trident", 1);
    public static final class_1792 field_49814 = register("mace", 1);
    public static final class_1792 field_8378 = register("fishing_rod", 1);
    public static final class_1792 field_8175 = register("saddle", 1);
    public static final class_1792 field_8833 = register("elytra", 1);
    public static final class_1792 field_8288 = register("totem_of_undying", 1);
    public static final class_1792 field_8574 = register("potion", 1);
    // Stained glass panes, dyes and shulker boxes, in dye colour order (white ... black).
    public static final class_1792 field_8736 = register("white_stained_glass_pane", 64);
    public static final class_1792 field_8761 = register("orange_stained_glass_pane", 64);
    public static final class_1792 field_8119 = register("magenta_stained_glass_pane", 64);
    public static final class_1792 field_8196 = register("light_blue_stained_glass_pane", 64);
    public static final class_1792 field_8703 = register("yellow_stained_glass_pane", 64);
    public static final class_1792 field_8581 = register("lime_stained_glass_pane", 64);
    public static final class_1792 field_8500 = register("pink_stained_glass_pane", 64);
    public static final class_1792 field_8871 = register("gray_stained_glass_pane", 64);
    public static final class_1792 field_8240 = register("light_gray_stained_glass_pane", 64);
    public static final class_1792 field_8085 = register("cyan_stained_glass_pane", 64);
    public static final class_1792 field_8739 = register("purple_stained_glass_pane", 64);
    public static final class_1792 field_8747 = register("blue_stained_glass_pane", 64);
    public static final class_1792 field_8501 = register("brown_stained_glass_pane", 64);
    public static final class_1792 field_8656 = register("green_stained_glass_pane", 64);
    public static final class_1792 field_8879 = register("red_stained_glass_pane", 64);
    public static final class_1792 field_8157 = register("black_stained_glass_pane", 64);
    public static final class_1792 field_8446 = register("white_dye", 64);
    public static final class_1792 field_8492 = register("orange_dye", 64);
    public static final class_1792 field_8669 = register("magenta_dye", 64);
    public static final class_1792 field_8273 = register("light_blue_dye", 64);
    public static final class_1792 field_8192 = register("yellow_dye", 64);
    public static final class_1792 field_8131 = register("lime_dye", 64);
    public static final class_1792 field_8330 = register("pink_dye", 64);
    public static final class_1792 field_8298 = register("gray_dye", 64);
    public static final class_1792 field_8851 = register("light_gray_dye", 64);
    public static final class_1792 field_8632 = register("cyan_dye", 64);
    public static final class_1792 field_8296 = register("purple_dye", 64);
    public static final class_1792 field_8345 = register("blue_dye", 64);
    public static final class_1792 field_8099 = register("brown_dye", 64);
    public static final class_1792 field_8408 = register("green_dye", 64);
    public static final class_1792 field_8264 = register("red_dye", 64);
    public static final class_1792 field_8226 = register("black_dye", 64);
    public static final class_1792 field_8545 = register("shulker_box", 1);
    public static final class_1792 field_8722 = register("white_shulker_box", 1);
    public static final class_1792 field_8380 = register("orange_shulker_box", 1);
    public static final class_1792 field_8050 = register("magenta_shulker_box", 1);
    public static final class_1792 field_8829 = register("light_blue_shulker_box", 1);
    public static final class_1792 field_8271 = register("yellow_shulker_box", 1);
    public static final class_1792 field_8548 = register("lime_shulker_box", 1);
    public static final class_1792 field_8520 = register("pink_shulker_box", 1);
    public static final class_1792 field_8627 = register("gray_shulker_box", 1);
    public static final class_1792 field_8451 = register("light_gray_shulker_box", 1);
    public static final class_1792 field_8213 = register("cyan_shulker_box", 1);
    public static final class_1792 field_8816 = register("purple_shulker_box", 1);
    public static final class_1792 field_8350 = register("blue_shulker_box", 1);
    public static final class_1792 field_8584 = register("brown_shulker_box", 1);
    public static final class_1792 field_8461 = register("green_shulker_box", 1);
    public static final class_1792 field_8676 = register("red_shulker_box", 1);
    public static final class_1792 field_8268 = register("black_shulker_box", 1);
    public static final class_1792 field_8106 = class_7923.field_41178.register(class_2960.method_60656("chest"), new class_1747(class_2246.field_10034, 64, Map.of()));
    // Gear: weapons add to attack damage in the main hand, armour pieces give armour in their slot.
    public static final class_1792 field_8371 = gear("iron_sword", class_1304.field_6173, class_5134.field_23721, 5);
    public static final class_1792 field_8802 = gear("diamond_sword", class_1304.field_6173, class_5134.field_23721, 6);
    public static final class_1792 field_22022 = gear("netherite_sword", class_1304.field_6173, class_5134.field_23721, 7);
    public static final class_1792 field_8475 = gear("iron_axe", class_1304.field_6173, class_5134.field_23721, 8);
    public static final class_1792 field_8556 = gear("diamond_axe", class_1304.field_6173, class_5134.field_23721, 8);
    public static final class_1792 field_22025 = gear("netherite_axe", class_1304.field_6173, class_5134.field_23721, 9);
    public static final class_1792 field_8743 = gear("iron_helmet", class_1304.field_6169, class_5134.field_23724, 2);
    public static final class_1792 field_8523 = gear("iron_chestplate", class_1304.field_6174, class_5134.field_23724, 6);
    public static final class_1792 field_8396 = gear("iron_leggings", class_1304.field_6172, class_5134.field_23724, 5);
    public static final class_1792 field_8660 = gear("iron_boots", class_1304.field_6166, class_5134.field_23724, 2);
    public static final class_1792 field_8805 = gear("diamond_helmet", class_1304.field_6169, class_5134.field_23724, 3);
    public static final class_1792 field_8058 = gear("diamond_chestplate", class_1304.field_6174, class_5134.field_23724, 8);
    public static final class_1792 field_8348 = gear("diamond_leggings", class_1304.field_6172, class_5134.field_23724, 6);
    public static final class_1792 field_8285 = gear("diamond_boots", class_1304.field_6166, class_5134.field_23724, 3);
    public static final class_1792 field_22027 = gear("netherite_helmet", class_1304.field_6169, class_5134.field_23724, 3);
    public static final class_1792 field_22028 = gear("netherite_chestplate", class_1304.field_6174, class_5134.field_23724, 8);
    public static final class_1792 field_22029 = gear("netherite_leggings", class_1304.field_6172, class_5134.field_23724, 6);
    public static final class_1792 field_22030 = gear("netherite_boots", class_1304.field_6166, class_5134.field_23724, 3);
    public static final class_1792 field_8255 = register("shield", 1, class_9334.field_56396, new class_10707(0.25f, 1));
    public static final class_1792 field_8107 = register("arrow", 64);
    public static final class_1792 field_8634 = register("ender_pearl", 16);
    public static final class_1792 field_8176 = register("cooked_beef", 64, class_9334.field_50075, new class_4174(8, 12.8F, false));

    private class_1802() {}

    /** Loads this class, which registers every item. */
    static void bootstrap() {}

    /** An unstackable item with one attribute modifier that applies in the slot. */
    private static class_1792 gear(String path, class_1304 slot, class_6880<class_1320> attribute, double amount) {
        class_1322 modifier = new class_1322(class_2960.method_60656(path), amount, class_1322.class_1323.field_6328);
        return register(path, 1, class_9334.field_49636, new class_9285(java.util.List.of(new class_9285.class_9287(attribute, modifier, slot))));
    }
    private static class_1792 register(String path, int maxCount) { return register(path, maxCount, Map.of()); }
    private static <T> class_1792 register(String path, int maxCount, class_9331<T> type, T value) {
        return register(path, maxCount, Map.of(type, value));
    }
    private static class_1792 register(String path, int maxCount, Map<class_9331<?>, Object> components) {
        return class_7923.field_41178.register(class_2960.method_60656(path), new class_1792(maxCount, components));
    }
}
