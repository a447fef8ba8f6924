// Stand-in for Minecraft's MapColor: the colour a block shows on maps (0 for none).
package net.minecraft;

import java.util.Map;

public final class class_3620 {
    private static final class_3620 NONE = new class_3620(0), STONE = new class_3620(0x707070);
    private static final Map<String, class_3620> BY_BLOCK = Map.of(
            "minecraft:grass_block", new class_3620(0x7FB238), "minecraft:dirt", new class_3620(0x976D4D),
            "minecraft:water", new class_3620(0x4040FF), "minecraft:netherrack", new class_3620(0x700200),
            "minecraft:end_stone", new class_3620(0xF7E9A3), "minecraft:obsidian", new class_3620(0x191919),
            "minecraft:tnt", new class_3620(0xFF0000), "minecraft:fire", new class_3620(0xFF0000));

    public final int field_16011;

    private class_3620(int rgb) { field_16011 = rgb; }

    static class_3620 of(class_2248 block) {
        // Blocks missing from the map get the stone colour in this stub, whereas in the game every
        // block declares its own map colour.
        return block.method_9564().method_26215() ? NONE : BY_BLOCK.getOrDefault(block.id(), STONE);
    }
}
