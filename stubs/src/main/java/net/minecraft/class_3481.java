// Stand-in for Minecraft's BlockTags: the tags the mod tests, and which blocks are in them.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public final class class_3481 {
    private static final class_5321<class_2378<class_2248>> REGISTRY = class_5321.method_29180(class_2960.method_60656("block"));

    public static final class_6862<class_2248> field_25806 = tag("base_stone_overworld");
    public static final class_6862<class_2248> field_25807 = tag("base_stone_nether");
    public static final class_6862<class_2248> field_29822 = tag("dirt");
    public static final class_6862<class_2248> field_15466 = tag("sand");
    public static final class_6862<class_2248> field_15503 = tag("leaves");
    public static final class_6862<class_2248> field_15467 = tag("ice");
    public static final class_6862<class_2248> field_29823 = tag("snow");

    private static final Map<class_6862<class_2248>, Set<String>> MEMBERS = Map.of(
            field_25806, Set.of("minecraft:stone"),
            field_25807, Set.of("minecraft:netherrack"),
            field_29822, Set.of("minecraft:dirt", "minecraft:grass_block"));

    private class_3481() {}

    private static class_6862<class_2248> tag(String path) { return class_6862.method_40092(REGISTRY, class_2960.method_60656(path)); }

    static boolean contains(class_6862<class_2248> tag, class_2248 block) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(block.id());
    }
}
