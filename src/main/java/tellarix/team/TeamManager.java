/*
 * The teams: each has a name, bot members, player members, its own block-explosion flag, a boss
 * and the per-bot settings it overrides. Team and member names are matched ignoring case, and each
 * keeps the spelling it was given. A bot or player is on at most one team: adding it to a team
 * takes it off any other. Two indexes map lowercase member names to their team, so the per-tick
 * lookups (getTeamForBot, getTeamForMember) do not scan the teams. Calls are expected on the
 * server thread.
 */
package tellarix.team;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tellarix.BotSettings;

public final class TeamManager {
    private TeamManager() {}

    /** Teams by lowercase name, in the order they were made. */
    private static final Map<String, BotTeam> TEAMS = new LinkedHashMap<>();
    /** Team of each bot member, by lowercase bot name. */
    private static final Map<String, BotTeam> BOT_TEAM = new HashMap<>();
    /** Team of each player member, by lowercase player name. */
    private static final Map<String, BotTeam> PLAYER_TEAM = new HashMap<>();

    /** A team's command: the member who leads it. */
    public static final class Tactics {
        /** The boss's name, or null when the team has none. */
        public String boss;

        public boolean hasBoss() {
            return boss != null && !boss.isBlank();
        }
    }

    public static final class BotTeam {
        private final String name;
        /** Members by lowercase name, each to its spelling. */
        private final Map<String, String> bots = new LinkedHashMap<>();
        private final Map<String, String> players = new LinkedHashMap<>();
        /** Whether its members' explosions break blocks; starts as the global setting. */
        public boolean doBlockExplosion = BotSettings.doBlockExplosion;
        public final Tactics tactics = new Tactics();
        /**
         * The per-bot settings this team sets for its bots, by setting key, each value of the
         * setting's field type. Keys not in here follow the global setting.
         */
        public final Map<String, Object> overrides = new LinkedHashMap<>();

        private BotTeam(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** A copy of the bot members' names. */
        public List<String> getBotNames() {
            return new ArrayList<>(bots.values());
        }

        /** A copy of the player members' names. */
        public List<String> getPlayerNames() {
            return new ArrayList<>(players.values());
        }
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /** The team of that name, or null. */
    public static BotTeam get(String name) {
        return name == null ? null : TEAMS.get(key(name));
    }

    public static boolean exists(String name) {
        return get(name) != null;
    }

    /** The team of that name, made empty when there is none. */
    public static BotTeam getOrCreate(String name) {
        return TEAMS.computeIfAbsent(key(name), k -> new BotTeam(name));
    }

    /** The teams' names as spelled, in the order the teams were made. */
    public static List<String> teamNames() {
        List<String> names = new ArrayList<>(TEAMS.size());
        for (BotTeam t : TEAMS.values()) names.add(t.name);
        return names;
    }

    /** A copy of the team list. */
    public static List<BotTeam> allTeams() {
        return new ArrayList<>(TEAMS.values());
    }

    /** The team that has this bot, or null. */
    public static BotTeam getTeamForBot(String bot) {
        return bot == null ? null : BOT_TEAM.get(key(bot));
    }

    /** The team that has this name as a bot or a player, or null. */
    public static BotTeam getTeamForMember(String name) {
        if (name == null) return null;
        BotTeam t = BOT_TEAM.get(key(name));
        return t != null ? t : PLAYER_TEAM.get(key(name));
    }

    /** Puts the bots on the team (made if missing), taking each off any other team. */
    public static void addBotsToTeam(String team, Collection<String> bots) {
        BotTeam t = getOrCreate(team);
        for (String bot : bots) {
            removeBotFromAllTeams(bot);
            t.bots.put(key(bot), bot);
            BOT_TEAM.put(key(bot), t);
        }
    }

    /** Puts the player on the team (made if missing), taking it off any other team. */
    public static void addPlayerToTeam(String team, String player) {
        BotTeam t = getOrCreate(team);
        BotTeam old = PLAYER_TEAM.put(key(player), t);
        if (old != null && old != t) old.players.remove(key(player));
        t.players.put(key(player), player);
    }

    public static void removeBotFromAllTeams(String bot) {
        BotTeam t = BOT_TEAM.remove(key(bot));
        if (t != null) t.bots.remove(key(bot));
    }

    /**
     * Whether {@code other} is on the bot's team. Teams have no alliances with each other, so
     * allied means the same team.
     */
    public static boolean isAlliedWithBot(String bot, String other) {
        BotTeam t = getTeamForMember(bot);
        return t != null && t == getTeamForMember(other);
    }

    /** Whether {@code name} is a member of the team. */
    public static boolean isAlliedWithTeam(BotTeam team, String name) {
        return team != null && team == getTeamForMember(name);
    }

    /** Forgets every team, before the saved ones are loaded. */
    public static void clear() {
        TEAMS.clear();
        BOT_TEAM.clear();
        PLAYER_TEAM.clear();
    }
}
