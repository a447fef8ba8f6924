/*
 * Each ensureWeapon call checks the bot's main hand and, unless paused, swaps the best melee
 * weapon into the hotbar and selects it. A per-bot stale window, opened by allowStaleWindow and
 * ended by expiry or clearStaleWindow, lets other code keep a non-weapon item in hand for a set
 * number of world ticks. Weapons are ranked by ItemEvaluator scores, and the move goes through
 * InventoryUtils before the equipment is synced.
 */
package tellarix.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3489;

import tellarix.bot.ai.ItemEvaluator;

/**
 * Keeps a melee weapon in the bot's main hand.
 */
public final class MeleeWeaponGuard {
    private MeleeWeaponGuard() {}

    /** Per-bot world tick until which the held item is left alone. */
    private static final Map<UUID, Long> staleWindows
            = new ConcurrentHashMap<>();

    /** Opens a window of {@code ticks} world ticks during which {@link #ensureWeapon} does nothing. */
    public static void allowStaleWindow(class_3222 bot, int ticks) {
        // For example, at tick 100 with 5 ticks, the held item is left alone through tick 105 and
        // ensureWeapon acts again at 106.
        staleWindows.put(bot.method_5667(), bot.method_51469().method_8510() + ticks);
    }

    /** Drops any open window for the bot. */
    public static void clearStaleWindow(class_3222 bot) {
        staleWindows.remove(bot.method_5667());
    }

    private static boolean isMeleeWeapon(class_1799 stack) {
        if (stack.method_7960()) return false;
        if (ItemEvaluator.isMace(stack)) return true;
        // Items with any of these three tags are not counted as melee weapons even when
        // ItemEvaluator calls them weapons; maces are accepted before this check.
        if (stack.method_31573(class_3489.field_42614)
                || stack.method_31573(class_3489.field_42615)
                || stack.method_31573(class_3489.field_42613)) return false;
        return ItemEvaluator.isWeapon(stack);
    }

    /**
     * Unless a window is open or the bot is using an item, moves the best-scoring weapon (else mace)
     * into the hotbar and selects it when the held item is not a melee weapon.
     */
    public static void ensureWeapon(class_3222 bot) {
        Long until = staleWindows.get(bot.method_5667());
        if (until != null) {
            if (bot.method_51469().method_8510() <= until) return;
            // The window has expired; drop it.
            staleWindows.remove(bot.method_5667());
        }
        // An item in use is not interrupted.
        if (bot.method_6115()) return;
        if (isMeleeWeapon(bot.method_6047())) return;
        class_1661 inv = bot.method_31548();
        int best = -1;
        double bestScore = 0;
        // Scans slots 0 to 35. Because the best score starts at 0 and the comparison is strict,
        // only positive scores count and a tie keeps the lowest slot.
        for (int i = 0; i < 36; i++) {
            double s = ItemEvaluator.scoreWeapon(inv.method_5438(i));
            if (s > bestScore) { bestScore = s; best = i; }
        }
        if (best < 0) {
            // Maces are only considered when no slot scored as a weapon, since bestScore is still
            // 0 here.
            for (int i = 0; i < 36; i++) {
                double s = ItemEvaluator.scoreMace(inv.method_5438(i));
                if (s > bestScore) { bestScore = s; best = i; }
            }
        }
        if (best < 0) {
            // No weapon: select an empty hotbar slot if there is one.
            for (int i = 0; i < 9; i++) {
                if (inv.method_5438(i).method_7960()) {
                    InventoryUtils.select(inv, i);
                    return;
                }
            }
            return;
        }
        // The returned hotbar slot is selected, and the change is synced at once.
        InventoryUtils.select(inv, InventoryUtils.moveToHotbarSafe(inv, best));
        EquipmentSync.syncNow(bot);
    }

}
