/*
 * Gates and opens the one-button class_403 warning for ModWarning: canShow tells the caller when
 * the client is idle enough, and show builds the screen and passes it to method_1507.
 */
package tellarix.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_403;

/**
 * Full-screen warning with a single button, shown when a detected mod is installed. Clicking the button
 * runs an {@code onAccept} callback and closes the screen.
 */
public final class ModWarningScreen {
    private ModWarningScreen() {}

    /** True only when a warning may be shown: a player and world are loaded, and no screen or overlay is open. */
    public static boolean canShow(class_310 mc) {
        return mc.field_1724 != null
                && mc.field_1687 != null
                && mc.field_1755 == null
                && mc.method_18506() == null;
    }

    /** Show the warning. {@code onAccept} runs once the player clicks the button. */
    public static void show(class_2561 title, class_2561 message, class_2561 buttonLabel, Runnable onAccept) {
        // One-element holder so the button callback can reach the screen it belongs to.
        class_403[] holder = new class_403[1];
        // The holder is filled before the lambda can run, because the callback fires only on a
        // click after construction.
        holder[0] = new class_403(() -> {
            onAccept.run();
            holder[0].method_25419();
        }, title, message, buttonLabel, false);
        class_310.method_1551().method_1507(holder[0]);
    }
}
