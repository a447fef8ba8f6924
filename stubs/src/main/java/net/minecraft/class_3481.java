// Stand-in for Minecraft's BlockTags: the tags the mod tests, and which blocks are in them.
package net.minecraft;

public final class class_3481 {
    private static final class_5321<class_2378<class_2248>> REGISTRY = class_5321.method_29180(class_2960.method_60656("block"));

    public static final class_6862<class_2248> field_25806 = tag("base_stone_overworld").with("minecraft:stone");
    public static final class_6862<class_2248> field_25807 = tag("base_stone_nether").with("minecraft:netherrack");
    public static final class_6862<class_2248> field_29822 = tag("dirt").with("minecraft:dirt", "minecraft:grass_block");
    /**
     * These four tags are given no blocks in this stub, while the game's sand, leaves, ice and
     * snow tags each hold several.
     */
    public static final class_6862<class_2248> field_15466 = tag("sand");
    public static final class_6862<class_2248> field_15503 = tag("leaves");
    public static final class_6862<class_2248> field_15467 = tag("ice");
    public static final class_6862<class_2248> field_29823 = tag("snow");

    private class_3481() {}

    private static class_6862<class_2248> tag(String path) { return class_6862.method_40092(REGISTRY, class_2960.method_60656(path)); }
}
