/*
 * Keeps the global settings and the teams in one JSON file, config/tellarix.json: "settings" maps
 * each setting key to its value as text, and "teams" lists each team's name, bots, players, boss
 * and "settings" (its block-explosions value and its overrides). save rewrites the whole file
 * after a change; load, at server start, first puts everything back to defaults and then applies
 * the file. A missing file leaves the defaults; a broken one is logged and ignored. Unknown keys
 * and bad values in an otherwise readable file are logged and skipped one by one.
 */
package tellarix;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import tellarix.settings.GameplaySettingsScope;
import tellarix.settings.SettingsCli;
import tellarix.team.TeamManager;

public final class SettingsPersistence {
    private SettingsPersistence() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("tellarix.json");
    }

    /** Writes the global settings and every team. */
    public static void save(MinecraftServer server) {
        JsonObject root = new JsonObject();
        root.add("settings", settings(GameplaySettingsScope.global()));
        JsonArray teams = new JsonArray();
        for (TeamManager.BotTeam t : TeamManager.allTeams()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", t.getName());
            o.add("bots", names(t.getBotNames()));
            o.add("players", names(t.getPlayerNames()));
            if (t.tactics.hasBoss()) o.addProperty("boss", t.tactics.boss);
            o.add("settings", settings(GameplaySettingsScope.forTeam(t.getName())));
            teams.add(o);
        }
        root.add("teams", teams);
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            // Written beside the file and moved over it, so a failed write leaves the old file.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(root), StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            TellaRix.LOGGER.error("[TellaRix] could not save {}", file, e);
        }
    }

    /** Restores the saved settings and teams, or the defaults when there are none. */
    public static void load(MinecraftServer server) {
        BotSettings.reset();
        TeamManager.clear();
        Path file = file();
        if (!Files.exists(file)) return;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            apply(GameplaySettingsScope.global(), root.getAsJsonObject("settings"));
            JsonArray teams = root.getAsJsonArray("teams");
            if (teams == null) return;
            for (JsonElement e : teams) {
                JsonObject o = e.getAsJsonObject();
                String name = o.get("name").getAsString();
                TeamManager.BotTeam t = TeamManager.getOrCreate(name);
                TeamManager.addBotsToTeam(name, strings(o.getAsJsonArray("bots")));
                for (String p : strings(o.getAsJsonArray("players"))) TeamManager.addPlayerToTeam(name, p);
                if (o.has("boss")) t.tactics.boss = o.get("boss").getAsString();
                apply(GameplaySettingsScope.forTeam(name), o.getAsJsonObject("settings"));
            }
        } catch (Exception e) {
            TellaRix.LOGGER.error("[TellaRix] could not read {}; using the default settings", file, e);
            BotSettings.reset();
            TeamManager.clear();
        }
    }

    private static JsonObject settings(GameplaySettingsScope scope) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : SettingsCli.saved(scope).entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private static void apply(GameplaySettingsScope scope, JsonObject settings) {
        if (settings == null) return;
        for (Map.Entry<String, JsonElement> e : settings.entrySet()) {
            String err = SettingsCli.set(scope, e.getKey(), e.getValue().getAsString());
            if (err != null) TellaRix.LOGGER.warn("[TellaRix] skipping a saved setting: {}", err);
        }
    }

    private static JsonArray names(Collection<String> names) {
        JsonArray a = new JsonArray();
        for (String n : names) a.add(n);
        return a;
    }

    private static List<String> strings(JsonArray a) {
        if (a == null) return List.of();
        return a.asList().stream().map(JsonElement::getAsString).toList();
    }
}
