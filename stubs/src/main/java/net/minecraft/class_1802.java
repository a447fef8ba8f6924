// Stand-in for Minecraft's Items: the items the mod names, registered under their game ids.
package net.minecraft;

import java.util.Map;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", 64);
    public static final class_1792 field_8229 = register("bread", 64, class_9334.field_50075, new class_4174(5, 6.0F, false));
    public static final class_1792 field_8463 = register("golden_apple", 64, class_9334.field_50075, new class_4174(4, 9.6F, true));
    public static final class_1792 field_20412 = block("cobblestone", class_2246.field_10445);
    public static final class_1792 field_8281 = block("obsidian", class_2246.field_10540);
    public static final class_1792 field_8626 = block("tnt", class_2246.field_10375);
    public static final class_1792 field_8827 = block("end_portal_frame", class_2246.field_10398);
    public static final class_1792 field_8449 = register("ender_eye", 64);
    public static final class_1792 field_8814 = register("fire_charge", 64);
    public static final class_1792 field_8639 = register("firework_rocket", 64);
    public static final class_1792 field_49098 = register("wind_charge", 64);
    public static final class_1792 field_8884 = register("flint_and_steel", 1);
    public static final class_1792 field_8102 = class_7923.field_41178.register(class_2960.method_60656("bow"), new class_1753());
    public static final class_1792 field_8399 = class_7923.field_41178.register(class_2960.method_60656("crossbow"), new class_1764());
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
    public static final class_1792 field_8107 = register("arrow", 64);

    private class_1802() {}

    private static class_1792 block(String path, class_2248 block) {
        return class_7923.field_41178.register(class_2960.method_60656(path), new class_1747(block, 64, Map.of()));
    }

    /** Loads this class, which registers every item. */
    static void bootstrap() {}

    private static class_1792 register(String path, int maxCount) { return register(path, maxCount, Map.of()); }
    private static <T> class_1792 register(String path, int maxCount, class_9331<T> type, T value) {
        return register(path, maxCount, Map.of(type, value));
    }
    private static class_1792 register(String path, int maxCount, Map<class_9331<?>, Object> components) {
        return class_7923.field_41178.register(class_2960.method_60656(path), new class_1792(maxCount, components));
    }
}
