/*
 * Makes a just-changed hand take effect at once: the game otherwise notices changed equipment (and
 * swaps the held item's attribute modifiers) only in the entity's next tick.
 */
package tellarix.util;

import net.minecraft.class_3222;

import tellarix.platform.Internals;

public final class EquipmentSync {
    private EquipmentSync() {}

    public static void syncNow(class_3222 bot) {
        Internals.get().detectEquipmentUpdates(bot);
    }
}
