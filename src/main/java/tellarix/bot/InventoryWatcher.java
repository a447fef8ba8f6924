/*
 * Finds items in a bot's inventory: the hotbar first (slots 0-8), then the rest of the main list.
 */
package tellarix.bot;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_3222;

public final class InventoryWatcher {
    private InventoryWatcher() {}

    /** The lowest slot (0-35) holding the item, or -1. */
    public static int find(class_3222 bot, class_1792 item) {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) if (inv.method_5438(i).method_31574(item)) return i;
        return -1;
    }
}
