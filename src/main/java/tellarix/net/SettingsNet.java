/*
 * Builds a categorised snapshot of the gameplay settings for the client settings panel, sends it
 * to players who have the settings client, and applies toggle clicks sent back. snapshot reads the
 * SettingsCli entries, drops hidden keys, trims text and counts the rows in each category. send
 * picks the team or global scope and checks that the snapshot encodes before handing it to
 * Internals. click checks the sender's permission, applies the change to the global scope, saves
 * it when TellaRix.SERVER is set, and re-sends the global snapshot so the panel shows the new value.
 */
package tellarix.net;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2170;
import net.minecraft.class_2540;
import net.minecraft.class_3222;

import tellarix.TellaRix;
import tellarix.gui.SettingCategories;
import tellarix.gui.TellaRixSettingsMenu;
import tellarix.i18n.VexText;
import tellarix.platform.Internals;
import tellarix.settings.GameplaySettingsScope;
import tellarix.settings.SettingsCli;

public final class SettingsNet {
    private SettingsNet() {}

    /** The settings the player is not shown. */
    public static final Set<String> HIDDEN = Set.of("spread-out");

    /**
     * Cuts text to at most max characters and ends it with three dots; null becomes empty. With
     * max 160 and a 200-character description, 157 characters are kept and the dots make 160.
     */
    private static String trim(String text, int max) {
        if (text == null) return "";
        if (text.length() <= max) return text;
        return text.substring(0, Math.max(0, max - 3)) + "...";
    }

    /** The settings as the panel sees them, in categories, with display names. */
    public static SettingsSnapshot snapshot(GameplaySettingsScope scope, String scopeLabel) {
        List<SettingsCli.Entry> entries = SettingsCli.entries(scope);
        List<SettingsSnapshot.Row> rows = new ArrayList<>(entries.size());
        for (SettingsCli.Entry e : entries) {
            // Hidden keys never become rows, so they are also missing from every category count.
            if (HIDDEN.contains(e.key())) {
                continue;
            }
            rows.add(new SettingsSnapshot.Row(SettingCategories.of(e.key()), e.key(),
                    TellaRixSettingsMenu.displayName(e.key()),
                    trim(e.description(), 160), e.kind(), trim(e.value(), 128)));
        }
        List<SettingsSnapshot.Category> cats = new ArrayList<>();
        // The LinkedHashSet keeps ORDER's order but lists each name once. A category with no rows
        // is still listed with a count of zero. A row whose category is not in ORDER is counted in
        // no category.
        for (String name : new LinkedHashSet<>(SettingCategories.ORDER)) {
            int n = 0;
            for (SettingsSnapshot.Row r : rows) {
                if (r.category().equals(name)) n++;
            }
            cats.add(new SettingsSnapshot.Category(SettingCategories.section(name), name,
                    SettingCategories.blurb(name), n));
        }
        return new SettingsSnapshot(scopeLabel, cats, rows);
    }

    /**
     * Push the settings to one player. False if the player has no settings client or the
     * snapshot would not encode.
     */
    public static boolean send(class_3222 player, String teamName) {
        if (player == null || !Internals.get().hasSettingsClient(player)) {
            return false;
        }
        // A null team name means the global scope, and the snapshot is then labelled global.
        GameplaySettingsScope scope = teamName != null
                ? GameplaySettingsScope.forTeam(teamName) : GameplaySettingsScope.global();
        SettingsSnapshot snapshot = snapshot(scope, teamName == null ? "global" : teamName);
        // A snapshot the codec rejects never reaches sendSettings; the caller only gets false
        // back.
        if (!encodes(snapshot)) {
            return false;
        }
        Internals.get().sendSettings(player, snapshot);
        return true;
    }

    /** Check the snapshot encodes before it is sent. */
    private static boolean encodes(SettingsSnapshot snapshot) {
        // The probe buffer is thrown away after the test and released in finally, whether encoding
        // worked or threw.
        class_2540 probe =
                new class_2540(Unpooled.buffer());
        try {
            SettingsSnapshot.CODEC.encode(probe, snapshot);
            return true;
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] the settings snapshot would not encode; the "
                    + "player gets the server-drawn menu instead", t);
            return false;
        } finally {
            probe.release();
        }
    }

    /**
     * A toggle clicked in the panel. Applied to the global settings, saved, and the panel
     * re-sent to the player. Only operators may change settings.
     */
    public static void click(class_3222 player, SettingsClick click) {
        if (player == null || click == null) return;
        // A click that fails this permission test is only logged at debug level; the player gets
        // no reply.
        if (!class_2170.method_71774(2).test(player.method_64396())) {
            TellaRix.LOGGER.debug("[TellaRix] ignoring a settings click from {} (not an operator)",
                    player.method_5820());
            return;
        }
        // Clicks always change the global scope, even when the player's panel was last sent for a
        // team.
        GameplaySettingsScope scope = GameplaySettingsScope.global();
        String err = SettingsCli.click(scope, click.key(), click.forward(), click.big());
        // A non-null result from SettingsCli.click is an error message for the player. Saving and
        // re-sending still follow.
        if (err != null) {
            player.method_64398(VexText.literal(player, "§c[TellaRix] " + err));
        }
        if (TellaRix.SERVER != null) {
            scope.persist(TellaRix.SERVER);
        }
        // The panel is refreshed from the global scope, and the boolean result is ignored.
        send(player, null);
    }
}
