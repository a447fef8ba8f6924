/*
 * The /tellarix command tree: spawning and removing bots, one verb per job of a bot's action pack
 * (timed actions, walking, sneaking and sprinting, looking and turning, the hotbar), teams and the
 * settings. Bot verbs take the bot's name first: /tellarix <verb> <bot> ...
 */
package tellarix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2277;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;
import tellarix.bot.BotManager;
import tellarix.bot.loadout.RandomGearGenerator;
import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.fakeplayer.bot.BotPlayerActionPack.Action;
import tellarix.fakeplayer.bot.BotPlayerActionPack.ActionType;
import tellarix.gui.TellaRixSettingsMenu;
import tellarix.i18n.VexText;
import tellarix.net.SettingsNet;
import tellarix.platform.Internals;
import tellarix.settings.GameplaySettingsScope;
import tellarix.stats.Stats;
import tellarix.team.TeamManager;
import tellarix.util.BotChat;

public final class TellaRixCommand {
    /** The most bots one spawn brings in. */
    public static final int MAX_SPAWN = 64;

    private TellaRixCommand() {}

    private static boolean op(class_2168 s) { return class_2170.method_71774(2).test(s); }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("tellarix").requires(TellaRixCommand::op);
        root.then(class_2170.method_9247("spawn")
                .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, MAX_SPAWN))
                        .executes(c -> spawn(c, null))
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(c -> spawn(c, StringArgumentType.getString(c, "name"))))));
        root.then(class_2170.method_9247("despawn").then(bot().executes(TellaRixCommand::despawn)));
        root.then(class_2170.method_9247("team")
                .then(class_2170.method_9247("create").then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(c -> createTeam(c.getSource(), StringArgumentType.getString(c, "name")))))
                .then(class_2170.method_9247("add").then(team()
                        .then(class_2170.method_9244("bots", StringArgumentType.greedyString())
                                .suggests((c, b) -> class_2172.method_9265(BotManager.botNames(), b.createOffset(b.getStart() + b.getRemaining().lastIndexOf(' ') + 1)))
                                .executes(TellaRixCommand::addToTeam))))
                .then(class_2170.method_9247("remove").then(bot().executes(c -> {
                    String name = StringArgumentType.getString(c, "botName");
                    TeamManager.removeBotFromAllTeams(name);
                    SettingsPersistence.save(c.getSource().method_9211());
                    c.getSource().method_9226(() -> VexText.literal("[TellaRix] " + name + " is on no team now."), true);
                    return 1;
                })))
                .then(class_2170.method_9247("list").executes(c -> listTeams(c.getSource()))));
        root.then(class_2170.method_9247("settings")
                .executes(c -> settings(c.getSource(), null))
                .then(team().executes(c -> settings(c.getSource(), StringArgumentType.getString(c, "team")))));

        String[] verbs = {"use", "attack", "jump", "drop", "dropstack", "swaphands", "swing"};
        for (ActionType type : ActionType.values()) {
            String verb = verbs[type.ordinal()];
            root.then(class_2170.method_9247(verb).then(bot()
                    .executes(c -> action(c, verb, type, Action.once()))
                    .then(class_2170.method_9247("once").executes(c -> action(c, verb, type, Action.once())))
                    .then(class_2170.method_9247("continuous").executes(c -> action(c, verb, type, Action.continuous())))
                    .then(class_2170.method_9247("interval").then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1))
                            .executes(c -> action(c, verb, type, Action.interval(IntegerArgumentType.getInteger(c, "ticks"))))))
                    .then(class_2170.method_9247("release").executes(c -> pack(c, verb + " released", p -> p.stop(type))))));
        }

        root.then(move("forward", p -> p.setForward(1)));
        root.then(move("backward", p -> p.setForward(-1)));
        root.then(move("left", p -> p.setStrafing(1)));
        root.then(move("right", p -> p.setStrafing(-1)));
        root.then(move("stop", BotPlayerActionPack::stopAll));
        root.then(move("sneak", p -> p.setSneaking(true)));
        root.then(move("unsneak", p -> p.setSneaking(false)));
        root.then(move("sprint", p -> p.setSprinting(true)));
        root.then(move("unsprint", p -> p.setSprinting(false)));

        RequiredArgumentBuilder<class_2168, String> look = bot();
        for (class_2350 d : class_2350.values()) {
            String name = direction(d);
            look.then(class_2170.method_9247(name).executes(c -> pack(c, "look " + name, p -> p.look(d))));
        }
        look.then(class_2170.method_9247("at").then(class_2170.method_9244("pos", class_2277.method_9737())
                .executes(c -> {
                    class_243 at = class_2277.method_9736(c, "pos");
                    return pack(c, "look at " + at, p -> p.lookAt(at));
                })));
        look.then(class_2170.method_9244("yaw", FloatArgumentType.floatArg(-180, 180))
                .then(class_2170.method_9244("pitch", FloatArgumentType.floatArg(-90, 90)).executes(c -> {
                    float yaw = FloatArgumentType.getFloat(c, "yaw"), pitch = FloatArgumentType.getFloat(c, "pitch");
                    return pack(c, "look " + yaw + " " + pitch, p -> p.look(yaw, pitch));
                })));
        root.then(class_2170.method_9247("look").then(look));

        root.then(class_2170.method_9247("turn").then(bot()
                .then(class_2170.method_9247("left").executes(c -> pack(c, "turn left", p -> p.turn(-90, 0))))
                .then(class_2170.method_9247("right").executes(c -> pack(c, "turn right", p -> p.turn(90, 0))))
                .then(class_2170.method_9247("back").executes(c -> pack(c, "turn back", p -> p.turn(180, 0))))
                .then(class_2170.method_9244("yaw", FloatArgumentType.floatArg(-360, 360))
                        .then(class_2170.method_9244("pitch", FloatArgumentType.floatArg(-180, 180)).executes(c -> {
                            float yaw = FloatArgumentType.getFloat(c, "yaw"), pitch = FloatArgumentType.getFloat(c, "pitch");
                            return pack(c, "turn " + yaw + " " + pitch, p -> p.turn(yaw, pitch));
                        })))));

        root.then(class_2170.method_9247("hotbar").then(bot()
                .then(class_2170.method_9244("slot", IntegerArgumentType.integer(1, 9)).executes(c -> {
                    int slot = IntegerArgumentType.getInteger(c, "slot");
                    return pack(c, "hotbar " + slot, p -> p.setSlot(slot));
                }))));
        root.then(class_2170.method_9247("lootchest").executes(c -> lootChest(c.getSource())));
        root.then(class_2170.method_9247("stats").executes(c -> stats(c.getSource()))
                .then(class_2170.method_9247("on").executes(c -> statsCounting(c.getSource(), true)))
                .then(class_2170.method_9247("off").executes(c -> statsCounting(c.getSource(), false))));
        root.then(class_2170.method_9247("say").then(bot()
                .then(class_2170.method_9244("message", StringArgumentType.greedyString()).executes(TellaRixCommand::say))));

        dispatcher.register(root);
    }

    private static RequiredArgumentBuilder<class_2168, String> bot() {
        return class_2170.<String>method_9244("botName", StringArgumentType.word())
                .suggests((c, b) -> class_2172.method_9265(BotManager.botNames(), b));
    }

    private static RequiredArgumentBuilder<class_2168, String> team() {
        return class_2170.<String>method_9244("team", StringArgumentType.word())
                .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b));
    }

    private static int createTeam(class_2168 src, String name) {
        if (!name.matches("[A-Za-z0-9_\\-]{1,32}")) {
            src.method_9213(VexText.literal("[TellaRix] A team name is 1-32 letters, digits, _ or -."));
            return 0;
        }
        if (TeamManager.exists(name)) {
            src.method_9213(VexText.literal("[TellaRix] There is already a team " + name + "."));
            return 0;
        }
        TeamManager.getOrCreate(name);
        SettingsPersistence.save(src.method_9211());
        src.method_9226(() -> VexText.literal("[TellaRix] Made team " + name + "."), true);
        return 1;
    }

    /** Puts online bots on a team, taking them off any other; names that are no bot are told. */
    private static int addToTeam(CommandContext<class_2168> c) {
        class_2168 src = c.getSource();
        TeamManager.BotTeam team = TeamManager.get(StringArgumentType.getString(c, "team"));
        if (team == null) {
            src.method_9213(VexText.literal("[TellaRix] No team named '" + StringArgumentType.getString(c, "team") + "'."));
            return 0;
        }
        List<String> bots = new ArrayList<>(), unknown = new ArrayList<>();
        for (String n : StringArgumentType.getString(c, "bots").trim().split("\\s+")) {
            String bot = BotManager.resolveCanonicalBotName(n);
            if (bot == null) unknown.add(n);
            else if (!bots.contains(bot)) bots.add(bot);
        }
        if (!unknown.isEmpty()) src.method_9213(VexText.literal("[TellaRix] Not bots: " + String.join(", ", unknown) + "."));
        if (bots.isEmpty()) return 0;
        for (String bot : bots) TeamManager.removeBotFromAllTeams(bot);
        TeamManager.addBotsToTeam(team.getName(), bots);
        SettingsPersistence.save(src.method_9211());
        src.method_9226(() -> VexText.literal("[TellaRix] Team " + team.getName() + " now has " + String.join(", ", bots) + "."), true);
        return bots.size();
    }

    private static int listTeams(class_2168 src) {
        if (TeamManager.teamNames().isEmpty()) {
            src.method_9226(() -> VexText.literal("[TellaRix] No teams yet."), false);
            return 0;
        }
        for (TeamManager.BotTeam t : TeamManager.allTeams()) {
            src.method_9226(() -> VexText.literal("[TellaRix] Team " + t.getName() + ": bots " + String.join(", ", t.getBotNames())
                    + (t.getPlayerNames().isEmpty() ? "" : "; players " + String.join(", ", t.getPlayerNames())) + "."), false);
        }
        return TeamManager.teamNames().size();
    }

    /** Opens the settings screen, or draws the menu in chat for a player without it. */
    private static int settings(class_2168 src, String team) throws CommandSyntaxException {
        class_3222 player = src.method_9207();
        if (team != null && !TeamManager.exists(team)) {
            src.method_9213(VexText.literal("[TellaRix] No team named '" + team + "'."));
            return 0;
        }
        if (!SettingsNet.send(player, team)) {
            TellaRixSettingsMenu.show(player, team == null ? GameplaySettingsScope.global() : GameplaySettingsScope.forTeam(team),
                    team == null ? "global" : TeamManager.get(team).getName());
        }
        return 1;
    }

    private static LiteralArgumentBuilder<class_2168> move(String verb, Consumer<BotPlayerActionPack> how) {
        return class_2170.method_9247(verb).then(bot().executes(c -> pack(c, verb, how)));
    }

    private static String direction(class_2350 d) {
        return switch (d) {
            case field_11043 -> "north";
            case field_11035 -> "south";
            case field_11034 -> "east";
            case field_11039 -> "west";
            case field_11036 -> "up";
            case field_11033 -> "down";
        };
    }

    /** The named bot, or null after telling the source there is none. */
    private static class_3222 target(CommandContext<class_2168> c) {
        String name = StringArgumentType.getString(c, "botName");
        class_3222 bot = BotManager.resolveTrackedBotPlayer(c.getSource().method_9211(), name);
        if (bot == null) c.getSource().method_9213(VexText.literal("[TellaRix] No bot named '" + name + "' is online."));
        return bot;
    }

    private static int pack(CommandContext<class_2168> c, String what, Consumer<BotPlayerActionPack> how) {
        class_3222 bot = target(c);
        if (bot == null) return 0;
        how.accept(Internals.get().actionPack(bot));
        c.getSource().method_9226(() -> VexText.literal("[TellaRix] " + bot.method_5820() + ": " + what + "."), false);
        return 1;
    }

    private static int action(CommandContext<class_2168> c, String verb, ActionType type, Action action) {
        return pack(c, verb, p -> p.start(type, action));
    }

    private static int spawn(CommandContext<class_2168> c, String name) {
        int count = IntegerArgumentType.getInteger(c, "count");
        class_2168 src = c.getSource();
        return spawnAt(src, count, name, src.method_9222());
    }

    private static int despawn(CommandContext<class_2168> c) {
        String name = StringArgumentType.getString(c, "botName");
        String canonical = BotManager.resolveCanonicalBotName(name);
        if (canonical == null || !BotManager.despawn(c.getSource().method_9211(), canonical)) {
            c.getSource().method_9213(VexText.literal("[TellaRix] No bot named '" + name + "'."));
            return 0;
        }
        c.getSource().method_9226(() -> VexText.literal("[TellaRix] Removed bot " + canonical + "."), true);
        return 1;
    }

    /**
     * Spawns count bots at a point for the control panel and the null rods, telling the source
     * what happened. The kit and the team join in when they exist; null means none.
     */
    public static int panelSpawn(class_2168 src, int count, String kit, String team, class_243 at) {
        return spawnAt(src, Math.max(1, Math.min(MAX_SPAWN, count)), null, at);
    }

    private static int spawnAt(class_2168 src, int count, String name, class_243 at) {
        MinecraftServer server = src.method_9211();
        class_1297 who = src.method_9228();
        float yaw = who == null ? 0 : who.method_36454();
        List<String> names = new ArrayList<>();
        int n = 1;
        for (int i = 0; i < count; i++) {
            String bot;
            if (name != null && count == 1) bot = name;
            else {
                String prefix = name != null ? name + "_" : "Bot_";
                while (taken(server, prefix + n)) n++;
                bot = prefix + n;
            }
            if (BotManager.spawn(server, bot, src.method_9225(), at, yaw, 0) != null) names.add(bot);
        }
        if (names.isEmpty()) {
            src.method_9213(VexText.literal("[TellaRix] No bot spawned: the name '" + name + "' is taken."));
            return 0;
        }
        src.method_9226(() -> VexText.literal(String.format(Locale.ROOT, "[TellaRix] Spawned %d bot(s): %s.",
                names.size(), String.join(", ", names))), true);
        return names.size();
    }

    private static boolean taken(MinecraftServer server, String name) {
        return BotManager.isTrackedBotName(name) || server.method_3760().method_14566(name) != null;
    }

    /** Gives the player a loot chest: placed, it fills with random gear (BlockMixin). */
    private static int lootChest(class_2168 src) throws CommandSyntaxException {
        class_3222 player = src.method_9207();
        player.method_31548().method_7398(RandomGearGenerator.makeLootChestItem());
        src.method_9226(() -> VexText.literal("[TellaRix] Gave " + player.method_5820() + " a loot chest."), true);
        return 1;
    }

    private static int stats(class_2168 src) {
        Map<String, Long> counts = Stats.counts();
        StringBuilder line = new StringBuilder("[TellaRix] Stats (counting " + (Stats.enabled() ? "on" : "off") + "):");
        if (counts.isEmpty()) line.append(" nothing counted yet.");
        counts.forEach((key, n) -> line.append(' ').append(key).append(' ').append(n).append(','));
        String text = line.toString().endsWith(",") ? line.substring(0, line.length() - 1) + "." : line.toString();
        src.method_9226(() -> VexText.literal(text), false);
        return counts.size();
    }

    private static int statsCounting(class_2168 src, boolean on) {
        Stats.setEnabled(on);
        src.method_9226(() -> VexText.literal("[TellaRix] Stats counting is " + (on ? "on" : "off") + "."), true);
        return 1;
    }

    /** The bot says a line in chat. */
    private static int say(CommandContext<class_2168> c) {
        class_3222 bot = target(c);
        if (bot == null) return 0;
        BotChat.say(c.getSource().method_9211(), bot, StringArgumentType.getString(c, "message"));
        return 1;
    }
}
