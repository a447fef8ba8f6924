/*
 * The attack primitives the combos are built from: a hit from a chosen hotbar slot (synced, or the
 * stale swap that skips the sync), throwing a wind charge, and pressing or releasing "use".
 */
package tellarix.util;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

import tellarix.compat.McCompat;

public final class SwapEngine {
    private SwapEngine() {}

    /** Selects the slot, lets the new item take effect, attacks and swings. */
    public static void syncedAttack(class_3222 bot, int hotbarSlot, class_1309 target) {
        InventoryUtils.select(bot.method_31548(), hotbarSlot);
        EquipmentSync.syncNow(bot);
        hit(bot, target);
    }

    /**
     * Selects the slot and attacks in the same tick without the sync: the hit keeps the charge and
     * attributes of what was held before, while the new item's own effects apply.
     */
    public static void staleSwapAttack(class_3222 bot, int hotbarSlot, class_1309 target) {
        InventoryUtils.select(bot.method_31548(), hotbarSlot);
        hit(bot, target);
    }

    private static void hit(class_3222 bot, class_1309 target) {
        bot.method_7324(target);
        McCompat.swing(bot, class_1268.field_5808);
    }

    /** Throws the wind charge in the slot at the pitch; false when it could not be thrown. */
    public static boolean fireWindCharge(class_3222 bot, int hotbarSlot, float pitch) {
        class_1799 stack = bot.method_31548().method_5438(hotbarSlot);
        if (!stack.method_31574(class_1802.field_49098)) return false;
        InventoryUtils.select(bot.method_31548(), hotbarSlot);
        bot.method_36457(pitch);
        class_1269 r = bot.field_13974.method_14256(bot, bot.method_51469(), stack, class_1268.field_5808);
        if (!r.method_23665()) return false;
        McCompat.swing(bot, class_1268.field_5808);
        return true;
    }

    /** Presses and holds "use" with the item in the hand. */
    public static void useDown(class_3222 bot, class_1268 hand) {
        bot.field_13974.method_14256(bot, bot.method_51469(), bot.method_5998(hand), hand);
    }

    /** Lets go of "use": the item in use is released. */
    public static void useUp(class_3222 bot) {
        if (bot.method_6115()) bot.method_6075();
    }
}
