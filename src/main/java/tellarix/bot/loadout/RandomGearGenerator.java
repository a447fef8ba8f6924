/*
 * Random free-for-all gear for loot chests: the chest item that carries the loot-chest mark (BlockMixin
 * fills it where it is placed), and the filling itself: a weapon, four armour pieces each of a random
 * tier within the config, a shield, food, and sometimes a bow with arrows and ender pearls, spread
 * over random slots of the container.
 */
package tellarix.bot.loadout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_5455;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class RandomGearGenerator {
    private RandomGearGenerator() {}

    /** Gear tiers, from the lowest. */
    private static final String[] TIERS = {"iron", "diamond", "netherite"};
    private static final String[] ARMOUR = {"helmet", "chestplate", "leggings", "boots"};

    /** The lowest and highest gear tier a loot chest rolls: 0 iron, 1 diamond, 2 netherite. */
    public record LootConfig(int minTier, int maxTier) {
        public static final LootConfig DEFAULT = new LootConfig(0, 2);
    }

    /** A chest item marked as a loot chest: placed, it fills with random gear. */
    public static class_1799 makeLootChestItem() {
        class_1799 chest = new class_1799(class_1802.field_8106);
        class_2487 tag = new class_2487();
        tag.method_10556("TellaRixLootChest", true);
        chest.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return chest;
    }

    /** Empties the container and fills it with one random loadout; returns the stacks put in. */
    public static int populateFfaChest(class_1263 chest, class_5455 registries, LootConfig config, Random rng) {
        class_2378<class_1792> items = registries.method_30530(class_7924.field_41197);
        List<class_1799> loot = new ArrayList<>();
        add(loot, items, tier(config, rng) + (rng.nextBoolean() ? "_sword" : "_axe"), 1);
        for (String piece : ARMOUR) add(loot, items, tier(config, rng) + "_" + piece, 1);
        add(loot, items, "shield", 1);
        add(loot, items, "golden_apple", 1 + rng.nextInt(4));
        add(loot, items, "cooked_beef", 8 + rng.nextInt(9));
        if (rng.nextBoolean()) {
            add(loot, items, "bow", 1);
            add(loot, items, "arrow", 16 + rng.nextInt(17));
        }
        if (rng.nextInt(3) == 0) add(loot, items, "ender_pearl", 2 + rng.nextInt(3));

        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < chest.method_5439(); i++) {
            chest.method_5447(i, class_1799.field_8037);
            slots.add(i);
        }
        Collections.shuffle(slots, rng);
        int n = Math.min(loot.size(), slots.size());
        for (int i = 0; i < n; i++) chest.method_5447(slots.get(i), loot.get(i));
        return n;
    }

    /** A tier's name, drawn evenly between the config's bounds (kept within the known tiers). */
    private static String tier(LootConfig config, Random rng) {
        int lo = Math.max(0, Math.min(config.minTier(), TIERS.length - 1));
        int hi = Math.max(lo, Math.min(config.maxTier(), TIERS.length - 1));
        return TIERS[lo + rng.nextInt(hi - lo + 1)];
    }

    /** Adds count of the item with that id, when the game has it. */
    private static void add(List<class_1799> loot, class_2378<class_1792> items, String id, int count) {
        items.method_17966(class_2960.method_60656(id)).ifPresent(item -> loot.add(new class_1799(item, count)));
    }
}
