/*
 * The table of gameplay settings and the ways to read and change them by key. Each setting names
 * the field that holds its global value: a static field of BotSettings, or a field of the
 * BotSettings.techniques config. Where it lives decides its team scope: server-wide settings have
 * none, block-explosions has the team's own field, and the per-bot settings are kept in the team's
 * override map, which EffectiveSettings reads. The kind shown to the client follows the field's
 * type: boolean "toggle", int or double "number", enum "choice", String "text". Values are shown
 * and saved as text: "on"/"off", plain numbers, lowercase constant names.
 */
package tellarix.settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tellarix.BotSettings;
import tellarix.team.TeamManager;

public final class SettingsCli {
    private SettingsCli() {}

    /** One setting as a list shows it. */
    public record Entry(String key, String description, String kind, String value) {}

    /** Where a setting's value lives. */
    private enum Home {
        /** A BotSettings field, global only. */
        SERVER,
        /** A BotSettings field, and a field of the same name on each team. */
        TEAM,
        /** A BotSettings field, which a team may override for its bots. */
        BOT,
        /** A TechniqueConfig field, which a team may override for its bots. */
        TECHNIQUE
    }

    /**
     * One setting. Numbers stay within min..max and a click steps them by step, or by big with
     * shift.
     */
    private record Def(String key, String name, Home home, Field field, Field teamField,
            double min, double max, double step, double big, String description) {}

    private static final List<Def> DEFS = List.of(
            def(Home.TEAM, "block-explosions", "Block explosions", "doBlockExplosion",
                    "Explosions break blocks. A team's own value applies to its members."),
            def(Home.SERVER, "bot-advancements", "Bot advancements", "botAdvancements",
                    "Bots sync their menus every tick, so their inventory triggers advancements."),
            def(Home.SERVER, "silent-commands", "Silent bot joins", "silentCommands",
                    "Hide every chat broadcast while a bot joins."),
            def(Home.SERVER, "null-join-messages", "Null join messages", "nullJoinMessages",
                    "Show the join messages of bots on the null team."),
            def(Home.SERVER, "null-portal-team", "Null team", "nullPortalTeam",
                    "The team The Totem Of Null gathers its carriers into; blank means \"null\"."),
            num(Home.BOT, "attack-range", "Attack range", "attackRange", 1, 6, 0.1, 0.5,
                    "Reach in blocks of a bot's mace smash."),
            num(Home.BOT, "technique-chance", "Technique chance", "techniqueChance", 0, 100, 5, 25,
                    "Chance in percent that a bot starts its mace combo when it could."),
            def(Home.BOT, "shoot-ghasts", "Shoot mounts", "shootGhasts",
                    "Team bots on foot shoot at ghasts, horses and boats carrying enemy players."),
            def(Home.TECHNIQUE, "spear-dash", "Spear dash", "spearDash",
                    "Sprint at distant targets and thrust with a Lunge spear."),
            def(Home.TECHNIQUE, "windcharge-mace", "Wind charge mace", "windchargeMace",
                    "Launch with a wind charge and smash the target with the mace."),
            def(Home.TECHNIQUE, "wc-full-cooldown-discipline", "Full wind charge cooldown",
                    "wcFullCooldownDiscipline", "Launch only once the wind charge is fully off cooldown."),
            def(Home.TECHNIQUE, "wc-crouch-boost", "Crouch boost", "wcCrouchBoost",
                    "Crouch while firing the launching wind charge."),
            def(Home.TECHNIQUE, "wc-hit-preference", "Smash aim", "wcHitPreference",
                    "Where the falling bot aims: vertical at the feet, horizontal at the eyes."),
            def(Home.TECHNIQUE, "stun-slam", "Stun slam", "stunSlam",
                    "Break a shielding target's guard with an axe hit before the mace hit."),
            def(Home.TECHNIQUE, "stun-slam-variant", "Stun slam timing", "stunSlamVariant",
                    "Axe to mace timing: standard (3 ticks), optimal (1 tick) or legacy_1tick (same tick)."),
            num(Home.TECHNIQUE, "stun-slam-chance", "Stun slam chance", "stunSlamChance", 0, 100, 5, 25,
                    "Chance in percent that a stun slam starts when it could."),
            def(Home.TECHNIQUE, "spear-reach-swap", "Spear reach swap", "spearReachSwap",
                    "Hold the spear at range and land the hit with the sword."),
            def(Home.TECHNIQUE, "detap-spear-mace", "Detap spear to mace", "detapSpearMace",
                    "Opt-in: on targets at 8 HP or less, jab with the spear, then hit with the mace or sword."),
            def(Home.TECHNIQUE, "detap-breach", "Detap breach", "detapBreach",
                    "Opt-in: on targets at 8 HP or less, hit at once with a Breach mace."),
            def(Home.TECHNIQUE, "breach-swap", "Breach swap", "breachSwap",
                    "From the sword, hit armoured targets with a Breach mace."),
            def(Home.TECHNIQUE, "sword-wb-swap", "Wind burst swap", "swordWbSwap",
                    "From the sword, hit with a Wind Burst mace while falling."),
            def(Home.TECHNIQUE, "mace-swap", "Mace swap", "maceSwap",
                    "Swap to the mace for the hit while falling or against light armour."),
            def(Home.BOT, "riptide-underwater", "Riptide underwater", "riptideUnderwater",
                    "Bots travel underwater with a riptide trident."),
            num(Home.BOT, "build-up-min-height", "Tower height", "buildUpMinHeight", 1.5, 32, 0.5, 2,
                    "How many blocks above a bot its target must be before the bot towers up."),
            def(Home.BOT, "bridge-mode", "Bridge mode", "bridgeMode",
                    "How a bot walks while bridging: backwards, ninja (crouching), god or moonwalk."),
            num(Home.SERVER, "spread-out", "Spread out", "spreadOut", 1, 8, 0.5, 1,
                    "Gap in blocks between bots in a marching formation."));

    private static final Map<String, Def> BY_KEY = new LinkedHashMap<>();

    static {
        for (Def d : DEFS) BY_KEY.put(d.key(), d);
    }

    private static Def def(Home home, String key, String name, String field, String description) {
        return num(home, key, name, field, 0, 0, 0, 0, description);
    }

    private static Def num(Home home, String key, String name, String field,
            double min, double max, double step, double big, String description) {
        try {
            Class<?> owner = home == Home.TECHNIQUE ? TechniqueConfig.class : BotSettings.class;
            Field teamField = home == Home.TEAM ? TeamManager.BotTeam.class.getField(field) : null;
            return new Def(key, name, home, owner.getField(field), teamField,
                    min, max, step, big, description);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The settings of the scope with their current values; none for a team that is gone. */
    public static List<Entry> entries(GameplaySettingsScope scope) {
        TeamManager.BotTeam team = scope.team();
        if (!scope.isGlobal() && team == null) return List.of();
        List<Entry> out = new ArrayList<>(DEFS.size());
        for (Def d : DEFS) {
            // A team lists only what it can set for itself.
            if (team != null && d.home() == Home.SERVER) continue;
            out.add(new Entry(d.key(), d.description(), kind(d), text(get(d, team))));
        }
        return out;
    }

    /**
     * One click on a setting: a toggle flips, a number steps up (forward) or down by its small or
     * big step within its bounds, a choice moves to the next or previous constant, wrapping round.
     * Null when applied, otherwise the reason for the player.
     */
    public static String click(GameplaySettingsScope scope, String key, boolean forward, boolean big) {
        Def d = BY_KEY.get(key);
        String err = check(scope, d, key);
        if (err != null) return err;
        TeamManager.BotTeam team = scope.team();
        Class<?> type = d.field().getType();
        Object v = get(d, team);
        Object next;
        if (type == String.class) {
            return "'" + key + "' is text and can't be changed by clicking; set it by command.";
        } else if (type == boolean.class) {
            next = !(Boolean) v;
        } else if (type.isEnum()) {
            Object[] all = type.getEnumConstants();
            next = all[Math.floorMod(((Enum<?>) v).ordinal() + (forward ? 1 : -1), all.length)];
        } else {
            double n = ((Number) v).doubleValue() + (big ? d.big() : d.step()) * (forward ? 1 : -1);
            // Rounding to hundredths keeps steps of 0.1 from piling up float noise.
            n = Math.max(d.min(), Math.min(d.max(), Math.round(n * 100) / 100.0));
            next = type == int.class ? (Object) (int) Math.round(n) : (Object) n;
        }
        put(d, team, next);
        return null;
    }

    /** Sets a setting from text, as shown by entries. Null when applied, otherwise the reason. */
    public static String set(GameplaySettingsScope scope, String key, String value) {
        Def d = BY_KEY.get(key);
        String err = check(scope, d, key);
        if (err != null) return err;
        Object v = parse(d, value == null ? "" : value.strip());
        if (v == null) return "'" + key + "' " + takes(d) + ".";
        put(d, scope.team(), v);
        return null;
    }

    /**
     * What the scope itself holds, as text by key: every global value, or a team's own
     * block-explosions value and its overrides.
     */
    public static Map<String, String> saved(GameplaySettingsScope scope) {
        TeamManager.BotTeam team = scope.team();
        Map<String, String> out = new LinkedHashMap<>();
        if (!scope.isGlobal() && team == null) return out;
        for (Def d : DEFS) {
            if (team == null || d.home() == Home.TEAM || team.overrides.containsKey(d.key())) {
                out.put(d.key(), text(get(d, team)));
            }
        }
        return out;
    }

    /** The base config, or a copy of it with the technique settings among the overrides applied. */
    public static TechniqueConfig withOverrides(TechniqueConfig base, Map<String, Object> overrides) {
        TechniqueConfig copy = null;
        for (Map.Entry<String, Object> e : overrides.entrySet()) {
            Def d = BY_KEY.get(e.getKey());
            if (d == null || d.home() != Home.TECHNIQUE) continue;
            if (copy == null) copy = base.copy();
            write(d.field(), copy, e.getValue());
        }
        return copy == null ? base : copy;
    }

    /** The setting's readable name, or null for an unknown key. */
    public static String name(String key) {
        Def d = BY_KEY.get(key);
        return d == null ? null : d.name();
    }

    private static String check(GameplaySettingsScope scope, Def d, String key) {
        if (d == null) return "Unknown setting '" + key + "'.";
        if (scope.isGlobal()) return null;
        if (scope.team() == null) return "No team named '" + scope.teamName() + "'.";
        if (d.home() == Home.SERVER) return "'" + key + "' is server-wide; change it in the global settings.";
        return null;
    }

    private static String kind(Def d) {
        Class<?> type = d.field().getType();
        if (type == boolean.class) return "toggle";
        if (type == String.class) return "text";
        return type.isEnum() ? "choice" : "number";
    }

    /** The value in this scope: the team's own or override when it has one, else the global one. */
    private static Object get(Def d, TeamManager.BotTeam team) {
        if (team != null) {
            if (d.teamField() != null) return read(d.teamField(), team);
            Object o = team.overrides.get(d.key());
            if (o != null) return o;
        }
        return read(d.field(), d.home() == Home.TECHNIQUE ? BotSettings.techniques : null);
    }

    private static void put(Def d, TeamManager.BotTeam team, Object v) {
        if (team == null) write(d.field(), d.home() == Home.TECHNIQUE ? BotSettings.techniques : null, v);
        else if (d.teamField() != null) write(d.teamField(), team, v);
        else team.overrides.put(d.key(), v);
    }

    private static Object read(Field f, Object owner) {
        try {
            return f.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object owner, Object v) {
        try {
            f.set(owner, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Object v) {
        if (v == null) return "";
        if (v instanceof Boolean b) return b ? "on" : "off";
        if (v instanceof Enum<?> e) return e.name().toLowerCase(Locale.ROOT);
        if (v instanceof Double n) return n == Math.rint(n) ? Long.toString(n.longValue()) : n.toString();
        return v.toString();
    }

    /** The value the text names for this setting, or null when it names none. */
    private static Object parse(Def d, String s) {
        Class<?> type = d.field().getType();
        if (type == String.class) return s;
        if (type == boolean.class) {
            if (s.equalsIgnoreCase("on") || s.equalsIgnoreCase("true")) return true;
            if (s.equalsIgnoreCase("off") || s.equalsIgnoreCase("false")) return false;
            return null;
        }
        if (type.isEnum()) {
            for (Object c : type.getEnumConstants()) {
                if (((Enum<?>) c).name().equalsIgnoreCase(s.replace('-', '_'))) return c;
            }
            return null;
        }
        double n;
        try {
            n = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
        if (!(n >= d.min() && n <= d.max())) return null;
        if (type == int.class) return n == Math.rint(n) ? (Object) (int) n : null;
        return n;
    }

    /** What the setting accepts, for an error message. */
    private static String takes(Def d) {
        Class<?> type = d.field().getType();
        if (type == boolean.class) return "is on or off";
        if (type.isEnum()) {
            List<String> names = new ArrayList<>();
            for (Object c : type.getEnumConstants()) names.add(text(c));
            return "is one of " + String.join(", ", names);
        }
        String range = text(d.min()) + " to " + text(d.max());
        return type == int.class ? "takes a whole number from " + range : "takes a number from " + range;
    }
}
