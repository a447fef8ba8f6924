// Stand-in for Minecraft's Items: the items the mod names, registered under their game ids.
package net.minecraft;

import java.util.List;
import java.util.Map;

/**
 * Registers each item under its minecraft id in class_7923.field_41178 as the static fields
 * initialise, so loading the class (bootstrap) fills the item registry. The helpers build plain
 * items with a stack size and default components, block items, and gear that carries attribute
 * modifiers. Trident and WindCharge override use and release, and WindChargeShot moves a thrown
 * charge each tick and bursts it.
 */
public final class class_1802 {
    public static final class_1792 field_8162 = register("air", 64);
    public static final class_1792 field_8229 = register("bread", 64, class_9334.field_50075, new class_4174(5, 6.0F, false));
    /**
     * Only the food values are set, so eating it gives no regeneration or absorption, unlike the
     * game's golden apple.
     */
    public static final class_1792 field_8463 = register("golden_apple", 64, class_9334.field_50075, new class_4174(4, 9.6F, true));
    public static final class_1792 field_20412 = block("cobblestone", class_2246.field_10445);
    public static final class_1792 field_8281 = block("obsidian", class_2246.field_10540);
    public static final class_1792 field_8626 = block("tnt", class_2246.field_10375);
    public static final class_1792 field_8827 = block("end_portal_frame", class_2246.field_10398);
    /**
     * This and the next two are plain items in this stub, so using them passes and nothing is
     * thrown, lit or launched, unlike in the game.
     */
    public static final class_1792 field_8449 = register("ender_eye", 64);
    public static final class_1792 field_8814 = register("fire_charge", 64);
    public static final class_1792 field_8639 = register("firework_rocket", 64);
    public static final class_1792 field_49098 = register("wind_charge", new WindCharge());
    public static final class_1792 field_8884 = register("flint_and_steel", 1);
    public static final class_1792 field_8102 = class_7923.field_41178.register(class_2960.method_60656("bow"), new class_1753());
    public static final class_1792 field_8399 = class_7923.field_41178.register(class_2960.method_60656("crossbow"), new class_1764());
    public static final class_1792 field_8547 = register("trident", new Trident(weapon(8, -2.9)));
    public static final class_1792 field_49814 = register("mace", new class_1792(1, weapon(5, -3.4)));
    public static final class_1792 field_8378 = class_7923.field_41178.register(class_2960.method_60656("fishing_rod"), new class_1787(Map.of(class_9334.field_50072, 64)));
    public static final class_1792 field_8175 = register("saddle", 1);
    public static final class_1792 field_8833 = register("elytra", 1);
    public static final class_1792 field_8288 = register("totem_of_undying", 1, class_9334.field_54274, true);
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
    public static final class_1792 field_8371 = register("iron_sword", new class_1792(1, weapon(5, -2.4)));
    /**
     * The swords, axes, armour, trident, mace, shield, elytra and flint and steel here carry no
     * maximum damage, so method_7936 gives 0 and they never wear out, unlike the game's.
     */
    public static final class_1792 field_8802 = register("diamond_sword", new class_1792(1, weapon(6, -2.4)));
    public static final class_1792 field_22022 = register("netherite_sword", new class_1792(1, weapon(7, -2.4)));
    public static final class_1792 field_8475 = register("iron_axe", new class_1792(1, weapon(8, -3.1)));
    public static final class_1792 field_8556 = register("diamond_axe", new class_1792(1, weapon(8, -3.0)));
    public static final class_1792 field_22025 = register("netherite_axe", new class_1792(1, weapon(9, -3.0)));
    public static final class_1792 field_8743 = gear("iron_helmet", class_1304.field_6169, class_5134.field_23724, 2);
    public static final class_1792 field_8523 = gear("iron_chestplate", class_1304.field_6174, class_5134.field_23724, 6);
    public static final class_1792 field_8396 = gear("iron_leggings", class_1304.field_6172, class_5134.field_23724, 5);
    public static final class_1792 field_8660 = gear("iron_boots", class_1304.field_6166, class_5134.field_23724, 2);
    /**
     * Only armour is given: the game's diamond and netherite pieces also give armour toughness,
     * and the netherite ones knockback resistance.
     */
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

    static {
        // Items the mod looks up by id only: horse armour, best first, and a happy ghast's harness.
        for (String id : new String[] {"netherite_horse_armor", "diamond_horse_armor", "golden_horse_armor", "iron_horse_armor",
                "copper_horse_armor", "leather_horse_armor", "white_harness"}) register(id, 1);
    }

    private class_1802() {}

    private static class_1792 block(String path, class_2248 block) {
        return class_7923.field_41178.register(class_2960.method_60656(path), new class_1747(block, 64, Map.of()));
    }

    /** Loads this class, which registers every item. */
    static void bootstrap() {}

    /** An unstackable item with one attribute modifier that applies in the slot. */
    private static class_1792 gear(String path, class_1304 slot, class_6880<class_1320> attribute, double amount) {
        class_1322 modifier = new class_1322(class_2960.method_60656(path), amount, class_1322.class_1323.field_6328);
        return register(path, 1, class_9334.field_49636, new class_9285(List.of(new class_9285.class_9287(attribute, modifier, slot))));
    }
    private static class_1792 register(String path, int maxCount) { return register(path, maxCount, Map.of()); }
    private static class_1792 register(String path, class_1792 item) { return class_7923.field_41178.register(class_2960.method_60656(path), item); }
    private static <T> class_1792 register(String path, int maxCount, class_9331<T> type, T value) {
        return register(path, maxCount, Map.of(type, value));
    }
    private static class_1792 register(String path, int maxCount, Map<class_9331<?>, Object> components) {
        return class_7923.field_41178.register(class_2960.method_60656(path), new class_1792(maxCount, components));
    }

    /** The main-hand attack damage and attack speed a weapon adds to a player's 1 and 4. */
    private static Map<class_9331<?>, Object> weapon(double damage, double speed) {
        return Map.of(class_9334.field_49636, new class_9285(List.of(
                new class_9285.class_9287(class_5134.field_23721, new class_1322(class_2960.method_60656("base_attack_damage"), damage,
                        class_1322.class_1323.field_6328), class_1304.field_6173),
                new class_9285.class_9287(class_5134.field_23723, new class_1322(class_2960.method_60656("base_attack_speed"), speed,
                        class_1322.class_1323.field_6328), class_1304.field_6173))));
    }

    /**
     * The trident: held in use like a bow; let go after at least 10 ticks with Riptide, in water, it
     * throws its user along the look (the farther the higher the level) in a 20-tick spin.
     */
    static final class Trident extends class_1792 {
        Trident(Map<class_9331<?>, Object> components) { super(1, components); }

        @Override public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
            class_1799 stack = player.method_5998(hand);
            if (stack.enchantLevel("riptide") > 0 && !player.method_5799()) return class_1269.field_5814;
            player.method_6019(hand);
            return class_1269.field_21466;
        }
        @Override public int method_7881(class_1799 stack, class_1309 user) { return 72000; }
        @Override public boolean method_7840(class_1799 stack, class_1937 level, class_1309 user, int remainingUseTicks) {
            int riptide = stack.enchantLevel("riptide");
            // Without Riptide the release does nothing in this stub, where the game's trident
            // would be thrown.
            if (72000 - remainingUseTicks < 10 || riptide <= 0 || !user.method_5799()) return false;
            user.method_60491(class_243.method_1030(user.method_36455(), user.method_36454()).method_1021(3.0 * (1 + riptide) / 4));
            user.method_40126(20, 8, stack);
            if (user.method_24828()) user.method_5814(user.method_23317(), user.method_23318() + 1.2, user.method_23321());
            return true;
        }
    }

    /** The wind charge: thrown along the look, with a 10-tick cooldown; one is used up outside creative. */
    static final class WindCharge extends class_1792 {
        WindCharge() { super(64, Map.of()); }

        @Override public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
            class_1799 stack = player.method_5998(hand);
            if (level instanceof class_3218 server) {
                WindChargeShot shot = new WindChargeShot(server);
                shot.method_7432(player);
                class_243 eye = player.method_33571();
                shot.method_5814(eye.field_1352, eye.field_1351 - 0.1, eye.field_1350);
                shot.method_18799(class_243.method_1030(player.method_36455(), player.method_36454()).method_1021(1.5));
                server.method_8649(shot);
            }
            player.method_7357().set(stack, 10);
            if (!player.method_31549().field_7477) stack.method_7934(1);
            return class_1269.field_5812;
        }
    }

    /**
     * A thrown wind charge: flies straight (no gravity) for up to 100 ticks and bursts where it meets a
     * block or a living entity other than its thrower. The burst pushes every living entity within 2.5
     * blocks away from it, harder the nearer, and resets their fall.
     */
    static final class WindChargeShot extends class_1676 {
        private static final class_1299<WindChargeShot> TYPE = new class_1299<>("minecraft:wind_charge", 0.3125f, 0.3125f);
        private static final double RADIUS = 2.5, PUSH = 1.1;

        WindChargeShot(class_1937 level) { super(TYPE, level); }

        @Override public void method_5773() {
            if (++field_6012 > 100) {
                method_31472();
                return;
            }
            class_1937 level = method_73183();
            class_243 from = method_73189(), to = from.method_1019(method_18798());
            class_3965 block = level.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
            class_243 end = block.method_17783() == class_239.class_240.field_1333 ? null : block.method_17784();
            class_3966 hit = class_1675.method_18075(this, from, to, method_5829().method_18804(method_18798()).method_1014(0.3),
                    e -> e instanceof class_1309 && e != method_24921(), end == null ? Double.MAX_VALUE : from.method_1025(end), 0.3);
            if (hit != null) end = hit.method_17784();
            if (end == null) {
                method_5814(to.field_1352, to.field_1351, to.field_1350);
                return;
            }
            // The burst only pushes: the game's wind charge also damages an entity it hits
            // directly and works blocks such as doors and buttons.
            for (class_1309 e : level.method_8390(class_1309.class, new class_238(end, end).method_1014(RADIUS), x -> true)) {
                class_243 away = e.method_73189().method_1020(end);
                double d = away.method_1033();
                if (d > RADIUS) continue;
                e.method_60491((d < 1e-3 ? new class_243(0, 1, 0) : away.method_1021(1 / d)).method_1021((1 - d / RADIUS) * PUSH));
                e.field_6017 = 0;
            }
            method_31472();
        }
    }
}
