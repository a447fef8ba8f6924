/*
 * Draws a bot's HUD for its recorded view from the server-side player: the hotbar with the selected
 * slot outlined and the main-hand item's name over it, and the health as a bar with a number.
 */
package tellarix.client;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;

final class BotPovHud {

    private static final int SLOT = 20;
    private static final int WHITE = 0xFFFFFFFF;

    private BotPovHud() {}

    static void drawForBot(class_332 g, class_310 mc, class_3222 serverBot) {
        int left = g.method_51421() / 2 - 9 * SLOT / 2;
        int top = g.method_51443() - SLOT - 2;
        // Hotbar: nine grey slots on a dark strip, centred at the bottom.
        g.method_25294(left - 1, top - 1, left + 9 * SLOT + 1, top + SLOT + 1, 0xA0000000);
        for (int i = 0; i < 9; i++) {
            int x = left + i * SLOT;
            g.method_25294(x + 1, top + 1, x + SLOT - 1, top + SLOT - 1, 0x60808080);
        }
        // The selected slot is outlined in white, with the main-hand item's name and count above it.
        int sx = left + serverBot.method_31548().method_67532() * SLOT;
        g.method_25294(sx, top, sx + SLOT, top + 1, WHITE);
        g.method_25294(sx, top + SLOT - 1, sx + SLOT, top + SLOT, WHITE);
        g.method_25294(sx, top, sx + 1, top + SLOT, WHITE);
        g.method_25294(sx + SLOT - 1, top, sx + SLOT, top + SLOT, WHITE);
        class_1799 held = serverBot.method_6047();
        if (!held.method_7960()) {
            String label = held.method_7964().getString() + (held.method_7947() > 1 ? " x" + held.method_7947() : "");
            g.method_51433(mc.field_1772, label, sx, top - 11, WHITE, true);
        }
        // Health: a red bar over the hotbar's left end, with "health/max" beside it.
        float max = Math.max(1, serverBot.method_6063());
        float health = Math.max(0, Math.min(max, serverBot.method_6032()));
        int barTop = top - 24, barW = 81;
        g.method_25294(left, barTop, left + barW, barTop + 5, 0xFF300000);
        g.method_25294(left, barTop, left + Math.round(barW * health / max), barTop + 5, 0xFFE02020);
        g.method_51433(mc.field_1772, Math.round(health) + "/" + Math.round(max), left + barW + 4, barTop - 2, WHITE, true);
    }
}
