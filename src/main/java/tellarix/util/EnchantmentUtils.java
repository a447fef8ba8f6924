/*
 * Reads a stack's enchantment levels by the enchantment's id path ("riptide", "breach"), so callers
 * need no registry lookup; an enchantment this version does not have simply reads as level 0.
 */
package tellarix.util;

import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_6880;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public final class EnchantmentUtils {
    private EnchantmentUtils() {}

    /** The stack's level of the enchantment whose id path is given, 0 when it has none. */
    public static int getEnchantLevel(class_1799 stack, String enchantPath) {
        class_9304 enchantments = stack.method_58694(class_9334.field_49633);
        if (enchantments == null) return 0;
        for (class_6880<class_1887> e : enchantments.method_57534()) {
            if (e.method_40230().map(k -> k.method_29177().method_12832().equals(enchantPath)).orElse(false))
                return enchantments.method_57536(e);
        }
        return 0;
    }

    public static boolean hasEnchantAtLeast(class_1799 stack, String enchantPath, int minLevel) {
        return getEnchantLevel(stack, enchantPath) >= minLevel;
    }
}
