/*
 * Wraps hotbar selection with a range check, moves a stack into the hotbar by swapping, and judges
 * which stacks should stay where they are. moveToHotbarSafe uses isProtected to choose which
 * hotbar stack to push out, and it returns the destination slot so the caller can pass it to
 * select.
 */
package tellarix.util;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3489;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tellarix.compat.VexSpear;

/**
 * Hotbar selection and inventory slot helpers.
 */
public final class InventoryUtils {
    private InventoryUtils() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("TellaRix/InventoryUtils");

    public static int selected(class_1661 inv) {
        return inv.method_67532();
    }

    /** Only slots 0-8 are hotbar slots. Anything else is logged and ignored. */
    public static void select(class_1661 inv, int slot) {
        if (slot < 0 || slot > 8) {
            // Frame 0 is getStackTrace and frame 1 is this method, so frame 2 names the caller for
            // the log line.
            String caller = Thread.currentThread().getStackTrace().length > 2
                    ? Thread.currentThread().getStackTrace()[2].toString() : "?";
            VexLog.detail(LOGGER, "ignored out-of-range hotbar select {} from {}", slot, caller);
            return;
        }
        inv.method_61496(slot);
    }

    /**
     * Swaps the stack at {@code sourceSlot} into the hotbar and returns its hotbar slot. Prefers an
     * empty hotbar slot, then the rightmost unprotected one, else slot 8. Hotbar sources are returned as-is.
     */
    public static int moveToHotbarSafe(class_1661 inv, int sourceSlot) {
        // Any index below 9, negatives included, is returned unchanged and nothing is moved.
        if (sourceSlot < 9) return sourceSlot;

        int dest = -1;
        // First choice: the leftmost empty hotbar slot.
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_7960()) { dest = i; break; }
        }
        if (dest < 0) {
            // Second choice: the rightmost unprotected stack, so lower slots are displaced last.
            for (int i = 8; i >= 0; i--) {
                if (!isProtected(inv.method_5438(i))) { dest = i; break; }
            }
        }
        // When all nine slots hold protected items, slot 8 is displaced anyway.
        if (dest < 0) dest = 8;

        // Both stacks are copied before either write, so the displaced stack lands in the source
        // slot and nothing is lost. For example, source 20 with slot 7 chosen puts slot 7's stack
        // into slot 20.
        class_1799 moving   = inv.method_5438(sourceSlot).method_7972();
        class_1799 displaced = inv.method_5438(dest).method_7972();
        inv.method_5447(dest, moving);
        inv.method_5447(sourceSlot, displaced);
        return dest;
    }

    /**
     * Items that should not be displaced from the hotbar when making room for another stack.
     */
    public static boolean isProtected(class_1799 stack) {
        // An empty stack is never protected.
        if (stack.method_7960()) return false;
        if (stack.method_31574(class_1802.field_49814)) return true;
        if (stack.method_31573(class_3489.field_42611)) return true;
        if (stack.method_31573(class_3489.field_42612)) return true;
        if (stack.method_31574(class_1802.field_8102)) return true;
        if (stack.method_31574(class_1802.field_8399)) return true;
        if (stack.method_31573(VexSpear.SPEARS)) return true;                   // every spear
        // Tridents are protected only when they carry riptide at level 3 or higher.
        if (stack.method_31574(class_1802.field_8547)
                && EnchantmentUtils.hasEnchantAtLeast(stack, "riptide", 3)) return true; // riptide trident
        if (stack.method_31574(class_1802.field_8833)) return true;
        if (stack.method_31574(class_1802.field_49098)) return true;
        // Any other item is protected when it carries lunge at level 3 or higher.
        return EnchantmentUtils.hasEnchantAtLeast(stack, "lunge", 3);
    }
}
