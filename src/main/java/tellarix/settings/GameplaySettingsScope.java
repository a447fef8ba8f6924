/*
 * Which settings a read or a change applies to: the global ones, or one team's. A team scope holds
 * only the team's name and finds the team each time it is used, so a scope made before the team
 * was removed simply finds nothing.
 */
package tellarix.settings;

import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;
import tellarix.team.TeamManager;

public final class GameplaySettingsScope {
    private static final GameplaySettingsScope GLOBAL = new GameplaySettingsScope(null);

    /** The team's name, or null for the global scope. */
    private final String teamName;

    private GameplaySettingsScope(String teamName) {
        this.teamName = teamName;
    }

    public static GameplaySettingsScope global() {
        return GLOBAL;
    }

    public static GameplaySettingsScope forTeam(String name) {
        return new GameplaySettingsScope(name);
    }

    public boolean isGlobal() {
        return teamName == null;
    }

    /** The team's name as given, or null for the global scope. */
    public String teamName() {
        return teamName;
    }

    /** The team now, or null for the global scope or a team that does not exist. */
    public TeamManager.BotTeam team() {
        return teamName == null ? null : TeamManager.get(teamName);
    }

    /** Saves the settings and teams, whichever scope changed. */
    public void persist(MinecraftServer server) {
        SettingsPersistence.save(server);
    }
}
