/*
 * Decides whether to warn about mods reported by ModWarningScan, and shows that warning once for
 * each new set of mods. A join handler compares the scan against the acknowledged ids read from a
 * JSON file in the config directory and sets a shared pending flag. The end-of-tick handler waits
 * until ModWarningScreen.canShow allows a screen, then clears the flag and opens the warning. A
 * disconnect clears the flag. Accepting the warning writes the listed ids back to the same file,
 * so later joins stay quiet until an id not in that file is found.
 */
package tellarix.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import tellarix.TellaRix;
import tellarix.i18n.VexLang;
import tellarix.i18n.VexText;

/**
 * Warns the player once if any mod found by {@link ModWarningScan} is installed.
 *
 * Fires when a singleplayer world loads. The check only runs in singleplayer (never on a remote server
 * join), and each mod is warned about until it is acknowledged, so the warning appears again only when a
 * newly-installed detected mod is found. The acknowledged mod ids are recorded in a small config file in
 * {@code config/}.
 */
public final class ModWarning {
    /** The acknowledged-mod-ids file, in {@code config/}. */
    private static final String FILE = "tellarix_modwarning.json";

    /** Set when a singleplayer world has loaded and a warning may need showing; consumed on the next
     *  client tick once a screen can be opened. Cleared again if the player disconnects first. */
    private static volatile boolean pending = false;

    private ModWarning() {}

    /**
     * Hooks the three Fabric events that drive the pending flag; nothing is scanned or read until
     * a world is joined.
     */
    public static void register() {
        // On join: a running integrated server means a singleplayer world. If one of the detected
        // mods is installed and not yet acknowledged, arm the warning.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            try {
                // The short-circuit keeps the scan and the file read off remote joins; if either
                // throws, pending is left untouched and only a log line results.
                if (client.method_1496() && hasUnacknowledged()) pending = true;
            } catch (Throwable t) {
                TellaRix.LOGGER.warn("[TellaRix] mod warning: could not check the mod list", t);
            }
        });
        // Left the world: drop any pending warning rather than pop it up later.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> pending = false);

        // Fire on the first client tick after load, once it is safe to open a Screen.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // While no screen may open, the flag stays set, so this check repeats every tick until
            // a screen is allowed or a disconnect clears it.
            if (!pending || !ModWarningScreen.canShow(client)) return;
            // Cleared before show runs, so a show that throws is not retried on every tick.
            pending = false;
            try {
                show(client);
            } catch (Throwable t) {
                TellaRix.LOGGER.warn("[TellaRix] mod warning: could not open the screen", t);
            }
        });
    }

    /** True if any detected mod is installed whose id is not in the acknowledged set. */
    private static boolean hasUnacknowledged() {
        List<ModWarningScan.Found> mods = ModWarningScan.found();
        // An empty scan returns before the acknowledged file is read at all.
        if (mods.isEmpty()) return false;
        Set<String> seen = acknowledged();
        // Example: found ids a and b with a file holding only a gives true, because b is missing;
        // an unreadable file gives an empty set, so every found mod counts as new.
        return mods.stream().anyMatch(m -> !seen.contains(m.id()));
    }

    /** Open the warning naming every installed detected mod, with a button that records the
     *  acknowledgement. Translated into the player's in-game Minecraft language. */
    private static void show(class_310 client) {
        // Every found mod is named, including ones acknowledged earlier, and this same list is
        // captured for acknowledge.
        List<ModWarningScan.Found> mods = ModWarningScan.found();
        // Plainly name the detected mod(s) the player has installed.
        String names = mods.stream().map(ModWarningScan.Found::name).collect(Collectors.joining(", "));
        String lang = clientLanguage(client);
        class_2561 title = VexLang.callIn(lang, () -> VexText.literal("Warning")).method_27695(class_124.field_1061, class_124.field_1067);
        class_2561 message = VexLang.callIn(lang, () -> VexText.literal("You have " + names + " installed, which could affect TellaRix's gameplay."));
        class_2561 button = VexLang.callIn(lang, () -> VexText.literal("I understand"));
        // The callback captures this mods list, so the ids saved are exactly the ones named in the
        // message.
        ModWarningScreen.show(title, message, button, () -> acknowledge(mods));
    }

    /** The player's in-game Minecraft language, falling back to English if it cannot be read. */
    private static String clientLanguage(class_310 client) {
        try {
            // Any failure, including a null from either getter, falls through to the catch and
            // gives en.
            return VexLang.fromClient(client.method_1526().method_4669());
        } catch (Throwable t) {
            return "en";
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE);
    }

    /** The mod ids the player has acknowledged, or an empty set on any error. */
    private static Set<String> acknowledged() {
        Set<String> out = new HashSet<>();
        try {
            Path path = file();
            // No file yet means nothing has been acknowledged, which is the first-run case.
            if (!Files.isRegularFile(path)) return out;
            // An empty file parses to null, which the null check below treats as no
            // acknowledgements; content that is not a JSON object throws and is logged.
            JsonObject root = new Gson().fromJson(Files.readString(path), JsonObject.class);
            if (root != null && root.has("acknowledged") && root.get("acknowledged").isJsonArray()) {
                for (JsonElement e : root.getAsJsonArray("acknowledged")) out.add(e.getAsString());
            }
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] mod warning: could not read {}: {}", FILE, e.toString());
        }
        return out;
    }

    /** Record the currently-installed detected mods as acknowledged. */
    private static void acknowledge(List<ModWarningScan.Found> mods) {
        // The file is replaced, not merged: only the ids in mods are kept, so an id acknowledged
        // earlier but no longer found is dropped.
        JsonArray ids = new JsonArray();
        mods.forEach(m -> ids.add(m.id()));
        JsonObject root = new JsonObject();
        root.add("acknowledged", ids);
        try {
            Path path = file();
            // Creates the config directory if it is missing; a failed write is only logged, so the
            // same warning appears again on the next join.
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] mod warning: could not save {}: {}", FILE, e.toString());
        }
    }
}
