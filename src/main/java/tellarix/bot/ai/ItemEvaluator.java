/*
 * Ranks a bot's weapons. A melee weapon scores its damage per second from the attack damage and
 * attack speed it gives in the main hand (a player hits for 1 at speed 4 bare-handed); maces score
 * apart, since their worth is the smash, which grows with Density, Breach and Wind Burst.
 */
package tellarix.bot.ai;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_5134;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

import tellarix.compat.McCompat;
import tellarix.util.EnchantmentUtils;

public final class ItemEvaluator {
    private ItemEvaluator() {}

    public static boolean isMace(class_1799 stack) {
        return stack.method_31574(class_1802.field_49814);
    }

    public static boolean isWeapon(class_1799 stack) {
        return scoreWeapon(stack) > 0;
    }

    /** Damage times attacks per second for a non-mace that adds attack damage; 0 for anything else. */
    public static double scoreWeapon(class_1799 stack) {
        if (stack.method_7960() || isMace(stack)) return 0;
        class_9285 mods = stack.method_58694(class_9334.field_49636);
        if (mods == null) return 0;
        double damage = McCompat.attributeValue(mods, class_5134.field_23721, 1, class_1304.field_6173);
        double speed = McCompat.attributeValue(mods, class_5134.field_23723, 4, class_1304.field_6173);
        return damage > 1 ? damage * Math.max(0.1, speed) : 0;
    }

    /** Above 0 for a mace, more with each level of its smash enchantments; -1 for anything else. */
    public static double scoreMace(class_1799 stack) {
        if (!isMace(stack)) return -1;
        return 1 + 0.5 * (EnchantmentUtils.getEnchantLevel(stack, "density") + EnchantmentUtils.getEnchantLevel(stack, "breach")
                + EnchantmentUtils.getEnchantLevel(stack, "wind_burst"));
    }
}
