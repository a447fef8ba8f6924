/*
 * The settings as chat lines, for players whose client has no settings screen: a heading naming
 * the scope and the command that sets one, then each category that has settings in this scope,
 * with one line per setting. Also gives each setting key its readable name, which the settings
 * screen shows too.
 */
package tellarix.gui;

import java.util.List;

import net.minecraft.class_3222;

import tellarix.i18n.VexText;
import tellarix.net.SettingsNet;
import tellarix.settings.GameplaySettingsScope;
import tellarix.settings.SettingsCli;

public final class TellaRixSettingsMenu {
    private TellaRixSettingsMenu() {}

    /** The setting's readable name; the key itself when it is unknown. */
    public static String displayName(String key) {
        String name = SettingsCli.name(key);
        return name != null ? name : key;
    }

    /** Sends the scope's settings to the player in chat. */
    public static void show(class_3222 player, GameplaySettingsScope scope, String label) {
        List<SettingsCli.Entry> entries = SettingsCli.entries(scope);
        if (entries.isEmpty()) {
            send(player, "§c[TellaRix] No team named '" + label + "'.");
            return;
        }
        send(player, "§6[TellaRix] Settings: " + label + " §7(change one with /tellarix settings "
                + (scope.isGlobal() ? "" : label + " ") + "set <key> <value>)");
        for (String category : SettingCategories.ORDER) {
            boolean first = true;
            for (SettingsCli.Entry e : entries) {
                // Kept out as on the settings screen.
                if (SettingsNet.HIDDEN.contains(e.key()) || !SettingCategories.of(e.key()).equals(category)) continue;
                if (first) send(player, "§e" + category);
                first = false;
                send(player, " §7" + displayName(e.key()) + ": §f" + e.value());
            }
        }
    }

    private static void send(class_3222 player, String line) {
        player.method_7353(VexText.literal(player, line), false);
    }
}
