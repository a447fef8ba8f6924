// Stand-in for Minecraft's Blocks: the blocks the mod names and the ones the flat world is made of
// (the block registry, class_7923.field_41175, holds them by id).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2248.Kind;

public final class class_2246 {
    private static final List<class_2248> ALL = new ArrayList<>();

    public static final class_2248 field_10124 = reg("air", Kind.AIR, 0, false);
    public static final class_2248 field_10243 = reg("void_air", Kind.AIR, 0, false);
    public static final class_2248 field_10340 = reg("stone", Kind.SOLID, 1.5f, true);
    public static final class_2248 field_10219 = reg("grass_block", Kind.SOLID, 0.6f, false);
    public static final class_2248 field_10566 = reg("dirt", Kind.SOLID, 0.5f, false);
    public static final class_2248 field_9987 = reg("bedrock", Kind.SOLID, -1, false);
    /**
     * Unbreakable (-1) here; the game gives water a destroy time of 100.
     */
    public static final class_2248 field_10382 = reg("water", Kind.FLUID, -1, false);
    public static final class_2248 field_10515 = reg("netherrack", Kind.SOLID, 0.4f, true);
    public static final class_2248 field_10471 = reg("end_stone", Kind.SOLID, 3, true);
    public static final class_2248 field_10540 = reg("obsidian", Kind.SOLID, 50, true);
    public static final class_2248 field_10343 = reg("cobweb", Kind.PASSABLE, 4, true);
    public static final class_2248 field_10375 = reg("tnt", Kind.SOLID, 0, false);
    public static final class_2248 field_10036 = reg("fire", Kind.FIRE, 0, false);
    public static final class_2248 field_10316 = reg("nether_portal", Kind.PASSABLE, -1, false);
    public static final class_2248 field_10027 = reg("end_portal", Kind.PASSABLE, -1, false);
    public static final class_2248 field_10398 = reg(new class_2333("minecraft:end_portal_frame"));
    public static final class_2248 field_10092 = reg("magma_block", Kind.SOLID, 0.5f, true);
    public static final class_2248 field_17350 = reg("campfire", Kind.SOLID, 2, false);
    public static final class_2248 field_16999 = reg("sweet_berry_bush", Kind.PASSABLE, 0, false);
    public static final class_2248 field_10029 = reg("cactus", Kind.SOLID, 0.4f, false);
    public static final class_2248 field_10030 = reg("slime_block", Kind.SOLID, 0, false);
    public static final class_2248 field_21211 = reg("honey_block", Kind.SOLID, 0, false);
    /**
     * A plain block here; in the game gravel is a falling block.
     */
    public static final class_2248 field_10255 = reg("gravel", Kind.SOLID, 0.6f, false);
    public static final class_2248 field_10460 = reg("clay", Kind.SOLID, 0.6f, false);
    public static final class_2248 field_10362 = reg("farmland", Kind.SOLID, 0.6f, false);
    public static final class_2248 field_10034 = reg("chest", Kind.SOLID, 2.5f, false);
    public static final class_2248 field_10161 = reg("oak_planks", Kind.SOLID, 2, false);
    public static final class_2248 field_10445 = reg("cobblestone", Kind.SOLID, 2, true);

    static {
        // Only planks catch fire here; in the game TNT burns too.
        field_10161.flammable = true;
    }

    private class_2246() {}

    private static class_2248 reg(String path, Kind kind, float hardness, boolean needsTool) {
        return reg(new class_2248("minecraft:" + path, kind, hardness, needsTool));
    }
    private static class_2248 reg(class_2248 b) {
        ALL.add(b);
        return b;
    }
    /** Every block, in registration order, for the block registry. */
    static List<class_2248> all() { return ALL; }
}
