// Stand-in for Minecraft's ItemTags: the item tags the mod tests, and which items are in them.
package net.minecraft;

public final class class_3489 {
    /**
     * The game's tool tags also hold the wooden, stone and golden tiers, and its arrows tag holds
     * tipped and spectral arrows too.
     */
    public static final class_6862<class_1792> field_42611 = tag("swords").with("minecraft:iron_sword", "minecraft:diamond_sword", "minecraft:netherite_sword");
    public static final class_6862<class_1792> field_42612 = tag("axes").with("minecraft:iron_axe", "minecraft:diamond_axe", "minecraft:netherite_axe");
    public static final class_6862<class_1792> field_42613 = tag("hoes");
    public static final class_6862<class_1792> field_42614 = tag("pickaxes");
    public static final class_6862<class_1792> field_42615 = tag("shovels");
    public static final class_6862<class_1792> field_18317 = tag("arrows").with("minecraft:arrow");

    private class_3489() {}

    private static class_6862<class_1792> tag(String path) { return class_6862.method_40092(class_7924.field_41197, class_2960.method_60656(path)); }
}
