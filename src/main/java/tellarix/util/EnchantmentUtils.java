/*
 * Reading a stack's enchantments by the enchantment's id path ("riptide"); an enchantment the
 * game does not have simply reads as absent.
 */
package tellarix.util;

import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_6880;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public final class EnchantmentUtils {
    private EnchantmentUtils() {}

    /** Whether the stack has the enchantment at the level or higher. */
    public static boolean hasEnchantAtLeast(class_1799 stack, String enchantPath, int minLevel) {
        class_9304 enchants = stack.method_58694(class_9334.field_49633);
        if (enchants == null) return false;
        for (class_6880<class_1887> e : enchants.method_57534()) {
            if (e.method_40230().map(k -> k.method_29177().method_12832().equals(enchantPath)).orElse(false)) {
                return enchants.method_57536(e) >= minLevel;
            }
        }
        return false;
    }
}
