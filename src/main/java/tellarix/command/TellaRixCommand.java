/*
 * The /tellarix command tree: spawning and removing bots, one verb per job of a bot's action pack
 * (timed actions, walking, sneaking and sprinting, looking and turning, the hotbar), teams and the
 * settings, and moving bots: follow in formation, foot marches, wander areas and guard duty; team
 * orders: raids, trips to another dimension and volleys; mounted marches: horse rides, boat convoys
 * and happy-ghast airlifts. Bot verbs take the bot's name first: /tellarix <verb> <bot> ...
 */
package tellarix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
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
import java.util.Optional;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1309;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2277;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.bot.ai.FightHandler;
import tellarix.bot.ai.FollowFormation;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.bot.loadout.RandomGearGenerator;
import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.fakeplayer.bot.BotPlayerActionPack.Action;
import tellarix.fakeplayer.bot.BotPlayerActionPack.ActionType;
import tellarix.gui.TellaRixSettingsMenu;
import tellarix.i18n.VexText;
import tellarix.march.BoatConvoy;
import tellarix.march.Bodyguard;
import tellarix.march.DimensionTravel;
import tellarix.march.GhastAirlift;
import tellarix.march.HorseRide;
import tellarix.march.TeamMarch;
import tellarix.march.TeamRaid;
import tellarix.march.TeamVolley;
import tellarix.kit.KitManager;
import tellarix.net.PanelNet;
import tellarix.net.SettingsNet;
import tellarix.nullsys.NullPortals;
import tellarix.nullsys.NullRods;
import tellarix.nullsys.TotemOfNull;
import tellarix.platform.Internals;
import tellarix.platform.Platform;
import tellarix.settings.GameplaySettingsScope;
import tellarix.settings.SettingsCli;
import tellarix.stats.Stats;
import tellarix.team.TeamManager;
import tellarix.util.BotChat;

/**
 * Holds no mutable state: every handler reads its arguments back from the CommandContext by name,
 * checks them, hands the work to BotManager, TeamManager or a march class, and returns a count or
 * 1 on success and 0 after an error has been sent to the source. The argument names "botName",
 * "team", "player", "to", "key", "formation" and "count" are shared between the builders and the
 * handlers, so a name changed in one place must change in both.
 */
public final class TellaRixCommand {
    /** The most bots one spawn brings in. */
    public static final int MAX_SPAWN = 64;

    private TellaRixCommand() {}

    /**
     * Every subcommand inherits this check because it sits on the root literal; a source that
     * fails it never sees any /tellarix node, not even in suggestions.
     */
    private static boolean op(class_2168 s) { return class_2170.method_71774(2).test(s); }

    /**
     * Builds one literal tree under "tellarix", attaching every subcommand to root before the
     * single dispatcher.register at the end. Nodes that offer both a literal such as "stop" and a
     * word argument at the same place rely on Brigadier choosing the literal when the typed word
     * matches it.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("tellarix").requires(TellaRixCommand::op);
        // The count is bounded to 1..MAX_SPAWN by the argument type itself, so spawn never sees 0
        // or more than 64; without a name, spawnAt numbers the bots from the "Bot_" prefix.
        root.then(class_2170.method_9247("spawn")
                .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, MAX_SPAWN))
                        .executes(c -> spawn(c, null))
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(c -> spawn(c, StringArgumentType.getString(c, "name"))))));
        // Despawn takes a single bot name through bot(), so the "*" word that bots() offers for
        // every bot is not accepted here.
        root.then(class_2170.method_9247("despawn").then(bot().executes(TellaRixCommand::despawn)));
        // The add suggestion offsets the builder to just after the last space in the greedy text,
        // so each new word gets bot names: for "Bot_1 Bo", lastIndexOf(' ') is 5 and suggestions
        // start at "Bo".
        root.then(class_2170.method_9247("team")
                .then(class_2170.method_9247("create").then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(c -> createTeam(c.getSource(), StringArgumentType.getString(c, "name")))))
                .then(class_2170.method_9247("add").then(team()
                        .then(class_2170.method_9244("bots", StringArgumentType.greedyString())
                                .suggests((c, b) -> class_2172.method_9265(BotManager.botNames(), b.createOffset(b.getStart() + b.getRemaining().lastIndexOf(' ') + 1)))
                                .executes(TellaRixCommand::addToTeam))))
                .then(class_2170.method_9247("remove").then(bot().executes(c -> {
                    // The name is taken as typed and passed to removeBotFromAllTeams without any
                    // lookup of its canonical form or check that such a bot exists.
                    String name = StringArgumentType.getString(c, "botName");
                    TeamManager.removeBotFromAllTeams(name);
                    // Team membership is saved straight away so the change outlives a restart, as
                    // createTeam and addToTeam do too.
                    SettingsPersistence.save(c.getSource().method_9211());
                    c.getSource().method_9226(() -> VexText.literal("[TellaRix] " + name + " is on no team now."), true);
                    return 1;
                })))
                .then(class_2170.method_9247("list").executes(c -> listTeams(c.getSource()))));
        // Five shapes share handlers: bare settings, settings set, settings <team>, and set or
        // click under a team. The scope is not passed down; settingsScope works it out at run time
        // from whether a "team" argument was parsed.
        root.then(class_2170.method_9247("settings")
                .executes(c -> settings(c.getSource(), null))
                .then(setSetting())
                .then(team().executes(c -> settings(c.getSource(), StringArgumentType.getString(c, "team")))
                        .then(setSetting())
                        .then(class_2170.method_9247("click").then(settingKey()
                                .then(class_2170.method_9244("forward", BoolArgumentType.bool())
                                        .then(class_2170.method_9244("big", BoolArgumentType.bool())
                                                .executes(c -> changedSetting(c, SettingsCli.click(settingsScope(c),
                                                        StringArgumentType.getString(c, "key"), BoolArgumentType.getBool(c, "forward"),
                                                        BoolArgumentType.getBool(c, "big"))))))))));

        // Indexed by ActionType ordinal, so this array must list one verb per ActionType constant
        // in the same order; a constant added to the enum without a verb here throws
        // ArrayIndexOutOfBoundsException while the tree is built.
        String[] verbs = {"use", "attack", "jump", "drop", "dropstack", "swaphands", "swing"};
        // Each action type gets the same five forms: bare (same as once), once, continuous,
        // interval with ticks of at least 1, and release, which stops that type through the action
        // pack.
        for (ActionType type : ActionType.values()) {
            // Copied into a local so the lambdas below capture a fixed value for this pass of the
            // loop.
            String verb = verbs[type.ordinal()];
            root.then(class_2170.method_9247(verb).then(bot()
                    .executes(c -> action(c, verb, type, Action.once()))
                    .then(class_2170.method_9247("once").executes(c -> action(c, verb, type, Action.once())))
                    .then(class_2170.method_9247("continuous").executes(c -> action(c, verb, type, Action.continuous())))
                    .then(class_2170.method_9247("interval").then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1))
                            .executes(c -> action(c, verb, type, Action.interval(IntegerArgumentType.getInteger(c, "ticks"))))))
                    .then(class_2170.method_9247("release").executes(c -> pack(c, verb + " released", p -> p.stop(type))))));
        }

        // Forward and backward set the same forward value with opposite signs (1 and -1), as left
        // and right do for strafing; each verb is a plain bot node built by move.
        root.then(move("forward", p -> p.setForward(1)));
        root.then(move("backward", p -> p.setForward(-1)));
        root.then(move("left", p -> p.setStrafing(1)));
        root.then(move("right", p -> p.setStrafing(-1)));
        // Stop clears every action in the pack through stopAll, not just the walking set by
        // forward, backward, left and right.
        root.then(move("stop", BotPlayerActionPack::stopAll));
        root.then(move("sneak", p -> p.setSneaking(true)));
        root.then(move("unsneak", p -> p.setSneaking(false)));
        root.then(move("sprint", p -> p.setSprinting(true)));
        root.then(move("unsprint", p -> p.setSprinting(false)));

        // The look node starts as a bot() argument, gains a literal for each direction, "at" and a
        // yaw/pitch pair, and is only hung under the "look" literal once all of them are attached.
        RequiredArgumentBuilder<class_2168, String> look = bot();
        // One literal per value of class_2350, named by direction; all six values are covered, so
        // each gets a node.
        for (class_2350 d : class_2350.values()) {
            String name = direction(d);
            look.then(class_2170.method_9247(name).executes(c -> pack(c, "look " + name, p -> p.look(d))));
        }
        // Looks at a world point parsed by the vector argument, handed as is to lookAt.
        look.then(class_2170.method_9247("at").then(class_2170.method_9244("pos", class_2277.method_9737())
                .executes(c -> {
                    class_243 at = class_2277.method_9736(c, "pos");
                    return pack(c, "look at " + at, p -> p.lookAt(at));
                })));
        // Absolute angles: yaw bounded to -180..180 and pitch to -90..90, while turn below takes
        // relative angles with twice these ranges.
        look.then(class_2170.method_9244("yaw", FloatArgumentType.floatArg(-180, 180))
                .then(class_2170.method_9244("pitch", FloatArgumentType.floatArg(-90, 90)).executes(c -> {
                    float yaw = FloatArgumentType.getFloat(c, "yaw"), pitch = FloatArgumentType.getFloat(c, "pitch");
                    return pack(c, "look " + yaw + " " + pitch, p -> p.look(yaw, pitch));
                })));
        root.then(class_2170.method_9247("look").then(look));

        // Turn shifts the current view: left is -90 yaw, right 90 and back 180, each with no pitch
        // change.
        root.then(class_2170.method_9247("turn").then(bot()
                .then(class_2170.method_9247("left").executes(c -> pack(c, "turn left", p -> p.turn(-90, 0))))
                .then(class_2170.method_9247("right").executes(c -> pack(c, "turn right", p -> p.turn(90, 0))))
                .then(class_2170.method_9247("back").executes(c -> pack(c, "turn back", p -> p.turn(180, 0))))
                .then(class_2170.method_9244("yaw", FloatArgumentType.floatArg(-360, 360))
                        .then(class_2170.method_9244("pitch", FloatArgumentType.floatArg(-180, 180)).executes(c -> {
                            float yaw = FloatArgumentType.getFloat(c, "yaw"), pitch = FloatArgumentType.getFloat(c, "pitch");
                            return pack(c, "turn " + yaw + " " + pitch, p -> p.turn(yaw, pitch));
                        })))));

        // The slot is bounded to 1..9 by the argument and passed to setSlot as typed, not shifted
        // to a zero-based index.
        root.then(class_2170.method_9247("hotbar").then(bot()
                .then(class_2170.method_9244("slot", IntegerArgumentType.integer(1, 9)).executes(c -> {
                    int slot = IntegerArgumentType.getInteger(c, "slot");
                    return pack(c, "hotbar " + slot, p -> p.setSlot(slot));
                }))));
        // The "stop" literal sits beside the bot argument, so typing stop stops every recording
        // rather than naming a bot.
        root.then(class_2170.method_9247("pov")
                .then(class_2170.method_9247("stop").executes(c -> pov(c.getSource(), null)))
                .then(bot().executes(c -> pov(c.getSource(), StringArgumentType.getString(c, "botName")))));

        // The wander verbs come from WanderCommand, attached here so they share the root's
        // permission check.
        root.then(WanderCommand.node());
        root.then(WanderCommand.teamNode("teamwander"));
        // Follow accepts "*" through bots(); with no formation the bots follow with formation
        // "none" and 3 blocks apart, and the size argument allows 1..16.
        root.then(class_2170.method_9247("follow").then(bots()
                .then(player().executes(c -> follow(c, "none", 3))
                        .then(formation().executes(c -> follow(c, StringArgumentType.getString(c, "formation"), 3))
                                .then(class_2170.method_9244("size", IntegerArgumentType.integer(1, 16))
                                        .executes(c -> follow(c, StringArgumentType.getString(c, "formation"), IntegerArgumentType.getInteger(c, "size"))))))));
        // A one-element array lets the lambda add to the count; clearFollowTarget reporting true
        // adds 1, so only bots that were following are counted.
        root.then(class_2170.method_9247("unfollow").then(bots().executes(c -> {
            int[] n = {0};
            // runForEach returns 0 only when no bot matched, after it has told the source, so no
            // second message is sent.
            if (BotTargetArgument.runForEach(c, "botName", b -> n[0] += BotManager.clearFollowTarget(b) ? 1 : 0) == 0) return 0;
            c.getSource().method_9226(() -> VexText.literal("[TellaRix] " + n[0] + " bot(s) stopped following."), false);
            // Succeeds with at least 1 once a bot matched: "*" over three bots of which none were
            // following reports "0 bot(s)" yet returns 1.
            return Math.max(1, n[0]);
        })));
        // March defaults to the grid formation 3 wide, unlike follow, which defaults to none;
        // rowWidth is bounded to 1..32.
        root.then(class_2170.method_9247("march").then(team()
                .then(class_2170.method_9247("stop").executes(TellaRixCommand::marchStop))
                .then(class_2170.method_9244("x", DoubleArgumentType.doubleArg()).then(class_2170.method_9244("z", DoubleArgumentType.doubleArg())
                        .executes(c -> march(c, "grid", 3))
                        .then(formation().executes(c -> march(c, StringArgumentType.getString(c, "formation"), 3))
                                .then(class_2170.method_9244("rowWidth", IntegerArgumentType.integer(1, 32))
                                        .executes(c -> march(c, StringArgumentType.getString(c, "formation"), IntegerArgumentType.getInteger(c, "rowWidth")))))))));
        // Guard stop counts the same way as unfollow, adding 1 for each bot for which
        // Bodyguard.stop reports true, and returns at least 1 once any bot matched.
        root.then(class_2170.method_9247("guard").then(bots()
                .then(class_2170.method_9247("stop").executes(c -> {
                    int[] n = {0};
                    if (BotTargetArgument.runForEach(c, "botName", b -> n[0] += Bodyguard.stop(b) ? 1 : 0) == 0) return 0;
                    c.getSource().method_9226(() -> VexText.literal("[TellaRix] " + n[0] + " bot(s) stopped guarding."), false);
                    return Math.max(1, n[0]);
                }))
                .then(player().executes(TellaRixCommand::guard))));
        // Fight has three forms sharing one handler: bare passes null to report, "stop" passes an
        // empty string to clear, and a word names the target.
        root.then(class_2170.method_9247("fight").then(bot()
                .executes(c -> fight(c, null))
                .then(class_2170.method_9247("stop").executes(c -> fight(c, "")))
                .then(class_2170.method_9244("target", StringArgumentType.word())
                        .executes(c -> fight(c, StringArgumentType.getString(c, "target"))))));

        // Team rods sit under a "team" literal followed by a team argument, so giveRod can read
        // "team" only for TEAM_ORBITAL and TEAM_PORTAL.
        root.then(class_2170.method_9247("null")
                .then(class_2170.method_9247("rod").then(recipient()
                        .then(rod("pearls", NullRods.Kind.PEARLCANNON))
                        .then(rod("portals", NullRods.Kind.PORTAL))
                        .then(class_2170.method_9247("team").then(team()
                                .then(rod("pearls", NullRods.Kind.TEAM_ORBITAL))
                                .then(rod("portals", NullRods.Kind.TEAM_PORTAL))))))
                .then(class_2170.method_9247("totem").then(recipient()
                        .executes(TellaRixCommand::giveTotem)))
                .then(class_2170.method_9247("config")
                        .executes(c -> nullConfig(c.getSource()))
                        .then(class_2170.method_9244("key", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9265(NULL_KEYS, b))
                                .then(class_2170.method_9244("value", StringArgumentType.greedyString())
                                        .executes(c -> nullConfig(c.getSource(), StringArgumentType.getString(c, "key"),
                                                StringArgumentType.getString(c, "value")))))));
        root.then(class_2170.method_9247("kit").then(class_2170.method_9247("save")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(c -> saveKit(c.getSource(), StringArgumentType.getString(c, "name"))))));
        // With no tab the panel opens on "bots"; any tab word is suggested from PANEL_TABS and
        // checked in panel.
        root.then(class_2170.method_9247("panel").executes(c -> panel(c.getSource(), "bots"))
                .then(class_2170.method_9244("tab", StringArgumentType.word())
                        .suggests((c, b) -> class_2172.method_9265(PANEL_TABS, b))
                        .executes(c -> panel(c.getSource(), StringArgumentType.getString(c, "tab")))));
        root.then(class_2170.method_9247("lootchest").executes(c -> lootChest(c.getSource())));
        root.then(class_2170.method_9247("stats").executes(c -> stats(c.getSource()))
                .then(class_2170.method_9247("on").executes(c -> statsCounting(c.getSource(), true)))
                .then(class_2170.method_9247("off").executes(c -> statsCounting(c.getSource(), false))));
        root.then(class_2170.method_9247("say").then(bot()
                .then(class_2170.method_9244("message", StringArgumentType.greedyString()).executes(TellaRixCommand::say))));
        // With no amount the raid uses RAID_TNT; the bound 36 * 64 lets tntPerBot go from 0 up to
        // 2304.
        root.then(class_2170.method_9247("raid").then(team()
                .then(class_2170.method_9247("stop").executes(TellaRixCommand::raidStop))
                .then(class_2170.method_9244("from", class_2277.method_9737()).then(class_2170.method_9244("to", class_2277.method_9737())
                        .executes(c -> raid(c, RAID_TNT))
                        .then(class_2170.method_9244("tntPerBot", IntegerArgumentType.integer(0, 36 * 64))
                                .executes(c -> raid(c, IntegerArgumentType.getInteger(c, "tntPerBot"))))))));
        // The destination word is suggested from DimensionTravel.Dest.names and parsed in travel,
        // so a word outside that list gets an error there rather than from Brigadier.
        root.then(class_2170.method_9247("travel").then(team()
                .then(class_2170.method_9247("stop").executes(TellaRixCommand::travelStop))
                .then(class_2170.<String>method_9244("dest", StringArgumentType.word())
                        .suggests((c, b) -> class_2172.method_9265(DimensionTravel.Dest.names(), b))
                        .executes(TellaRixCommand::travel))));
        // Both the vector and the player argument hang under the same "at" literal, and volley is
        // told which one was used through its boolean.
        root.then(class_2170.method_9247("volley").then(team()
                .then(class_2170.method_9247("stop").executes(TellaRixCommand::volleyStop))
                .then(class_2170.method_9247("at")
                        .then(class_2170.method_9244("pos", class_2277.method_9737())
                                .executes(c -> volley(c, false, null))
                                .then(volleyMode().executes(c -> volley(c, false, StringArgumentType.getString(c, "mode")))))
                        .then(player()
                                .executes(c -> volley(c, true, null))
                                .then(volleyMode().executes(c -> volley(c, true, StringArgumentType.getString(c, "mode"))))))));
        // Ride, boats and airlift share mountArgs and mountStop; only the Mount value passed in
        // tells them apart.
        root.then(class_2170.method_9247("ride").then(team()
                .then(class_2170.method_9247("stop").executes(c -> mountStop(c, Mount.RIDE)))
                .then(mountArgs(Mount.RIDE))));
        root.then(class_2170.method_9247("boats").then(team()
                .then(class_2170.method_9247("stop").executes(c -> mountStop(c, Mount.BOATS)))
                .then(mountArgs(Mount.BOATS))));
        // The "jump" literal comes before the airlift's own x argument, so "jump" starts an
        // airlift the bots leave by jumping; stopping it goes through airlift stop.
        root.then(class_2170.method_9247("airlift").then(team()
                .then(class_2170.method_9247("stop").executes(c -> mountStop(c, Mount.AIRLIFT)))
                .then(class_2170.method_9247("jump").then(mountArgs(Mount.JUMP)))
                .then(mountArgs(Mount.AIRLIFT))));

        // The whole tree is registered in one call; nodes attached to root after this would not be
        // part of it.
        dispatcher.register(root);
    }

    /**
     * Uses the same argument name "botName" as bots(), so target, despawn and
     * BotTargetArgument.runForEach all read it the same way.
     */
    private static RequiredArgumentBuilder<class_2168, String> bot() {
        return class_2170.<String>method_9244("botName", StringArgumentType.word())
                .suggests((c, b) -> class_2172.method_9265(BotManager.botNames(), b));
    }

    /**
     * Suggestions come from the current team list each time, so a team made a moment ago is
     * offered straight away.
     */
    private static RequiredArgumentBuilder<class_2168, String> team() {
        return class_2170.<String>method_9244("team", StringArgumentType.word())
                .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b));
    }

    private static int createTeam(class_2168 src, String name) {
        // Accepts 1 to 32 of ASCII letters, digits, underscore and hyphen: "red-1" passes, while
        // "red.team" or a 33-character name is refused.
        if (!name.matches("[A-Za-z0-9_\\-]{1,32}")) {
            src.method_9213(VexText.literal("[TellaRix] A team name is 1-32 letters, digits, _ or -."));
            return 0;
        }
        // The existence check comes first so that getOrCreate below only ever creates; without it
        // a duplicate would silently succeed.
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
        // Resolved bot names go to bots and words that resolve to no bot go to unknown; both keep
        // the typed order.
        List<String> bots = new ArrayList<>(), unknown = new ArrayList<>();
        // Trimming before splitting on runs of whitespace keeps a leading space from making an
        // empty word: "  Bot_1  bot_1 Foo" gives three words; if bot_1 resolves to the canonical
        // Bot_1, it is dropped as a duplicate and Foo goes to unknown.
        for (String n : StringArgumentType.getString(c, "bots").trim().split("\\s+")) {
            String bot = BotManager.resolveCanonicalBotName(n);
            if (bot == null) unknown.add(n);
            else if (!bots.contains(bot)) bots.add(bot);
        }
        // Unknown words are reported but do not stop the known bots from being added.
        if (!unknown.isEmpty()) src.method_9213(VexText.literal("[TellaRix] Not bots: " + String.join(", ", unknown) + "."));
        if (bots.isEmpty()) return 0;
        // Uses the team's stored name rather than the typed one, so a team typed in another case
        // still gets its own name.
        TeamManager.addBotsToTeam(team.getName(), bots);
        SettingsPersistence.save(src.method_9211());
        src.method_9226(() -> VexText.literal("[TellaRix] Team " + team.getName() + " now has " + String.join(", ", bots) + "."), true);
        // The result is how many distinct bots were added, which Brigadier reports as the
        // command's value.
        return bots.size();
    }

    private static int listTeams(class_2168 src) {
        // Emptiness is checked on teamNames, while the listing walks allTeams; each team gets one
        // chat line with its bots and, when it has any, its players.
        if (TeamManager.teamNames().isEmpty()) {
            src.method_9226(() -> VexText.literal("[TellaRix] No teams yet."), false);
            return 0;
        }
        for (TeamManager.BotTeam t : TeamManager.allTeams()) {
            src.method_9226(() -> VexText.literal("[TellaRix] Team " + t.getName() + ": "
                    + (t.getBotNames().isEmpty() ? "no bots" : "bots " + String.join(", ", t.getBotNames()))
                    + (t.getPlayerNames().isEmpty() ? "" : "; players " + String.join(", ", t.getPlayerNames())) + "."), false);
        }
        // Returns the number of teams, not the number of bots listed.
        return TeamManager.teamNames().size();
    }

    /** Opens the settings screen, or draws the menu in chat for a player without it. */
    private static int settings(class_2168 src, String team) throws CommandSyntaxException {
        class_3222 player = src.method_9207();
        // The team is checked before anything is sent, so an unknown team opens nothing.
        if (team != null && !TeamManager.exists(team)) {
            src.method_9213(VexText.literal("[TellaRix] No team named '" + team + "'."));
            return 0;
        }
        // When SettingsNet.send returns false, the settings are drawn in chat instead; the label
        // uses the team's stored name, or "global" when no team was given.
        if (!SettingsNet.send(player, team)) {
            TellaRixSettingsMenu.show(player, team == null ? GameplaySettingsScope.global() : GameplaySettingsScope.forTeam(team),
                    team == null ? "global" : TeamManager.get(team).getName());
        }
        return 1;
    }

    /** set <key> <value>: one setting by text, in the scope the command names. */
    private static LiteralArgumentBuilder<class_2168> setSetting() {
        // The same builder is attached under both settings and settings <team>, so settingsScope,
        // not this method, decides which scope the key and value apply to.
        return class_2170.method_9247("set").then(settingKey()
                .then(class_2170.method_9244("value", StringArgumentType.greedyString())
                        .executes(c -> changedSetting(c, SettingsCli.set(settingsScope(c),
                                StringArgumentType.getString(c, "key"), StringArgumentType.getString(c, "value"))))));
    }

    /** A setting's key, suggested from the settings of the command's scope. */
    private static RequiredArgumentBuilder<class_2168, String> settingKey() {
        // Suggestions are worked out per keystroke from the command's scope, so a team scope can
        // offer keys the global one does not.
        return class_2170.<String>method_9244("key", StringArgumentType.word())
                .suggests((c, b) -> class_2172.method_9265(SettingsCli.entries(settingsScope(c)).stream().map(SettingsCli.Entry::key).toList(), b));
    }

    /** The team the "team" argument names, or the global scope when the command has none. */
    private static GameplaySettingsScope settingsScope(CommandContext<class_2168> c) {
        // CommandContext.getString throws IllegalArgumentException when the command parsed no
        // "team" argument, and that is caught below to mean the global scope.
        try {
            return GameplaySettingsScope.forTeam(StringArgumentType.getString(c, "team"));
        } catch (IllegalArgumentException e) {
            return GameplaySettingsScope.global();
        }
    }

    /**
     * Answers a change to the "key" setting: the reason SettingsCli refused it, or its new value,
     * saved and re-sent to a player with the settings screen.
     */
    private static int changedSetting(CommandContext<class_2168> c, String err) {
        // A non-null err is the reason SettingsCli refused the change; nothing is persisted or
        // re-sent in that case.
        if (err != null) {
            c.getSource().method_9213(VexText.literal("[TellaRix] " + err));
            return 0;
        }
        // The scope is worked out again from the context, since err is the only thing passed in
        // from the set or click call.
        GameplaySettingsScope scope = settingsScope(c);
        String key = StringArgumentType.getString(c, "key");
        // Persisting comes before the message so the value it reads through SettingsCli.saved is
        // the stored one.
        scope.persist(c.getSource().method_9211());
        c.getSource().method_9226(() -> VexText.literal("[TellaRix] " + SettingsCli.name(key) + " is now " + SettingsCli.saved(scope).get(key)
                + (scope.isGlobal() ? "" : " for team " + scope.team().getName()) + "."), true);
        // Only a player source gets the refreshed settings; the result of send is ignored here,
        // since the chat line above has already told the value.
        if (c.getSource().method_9228() instanceof class_3222 player) SettingsNet.send(player, scope.teamName());
        return 1;
    }

    private static LiteralArgumentBuilder<class_2168> move(String verb, Consumer<BotPlayerActionPack> how) {
        // Every move verb is a literal followed by a bot argument, and pack does the lookup, the
        // change and the reply.
        return class_2170.method_9247(verb).then(bot().executes(c -> pack(c, verb, how)));
    }

    private static String direction(class_2350 d) {
        // The switch expression covers all six constants, so it needs no default; a new constant
        // would stop it compiling until it gets a word.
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
        // Only a bot that is tracked and online is found; a known but offline bot gets the same
        // "is online" error.
        class_3222 bot = BotManager.resolveTrackedBotPlayer(c.getSource().method_9211(), name);
        if (bot == null) c.getSource().method_9213(VexText.literal("[TellaRix] No bot named '" + name + "' is online."));
        return bot;
    }

    /**
     * The shared end of every action-pack verb: it finds the online bot, applies the change to its
     * pack from Internals, then echoes the bot's name and the verb; it returns 0 without touching
     * any pack when the bot is missing.
     */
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
        // Bots appear at the source's position; spawnAt takes the yaw from the source entity.
        return spawnAt(src, count, name, src.method_9222());
    }

    private static int despawn(CommandContext<class_2168> c) {
        String name = StringArgumentType.getString(c, "botName");
        // The typed name is resolved to its canonical form first, so "bot_1" removes a bot tracked
        // as "Bot_1".
        String canonical = BotManager.resolveCanonicalBotName(name);
        if (canonical == null) {
            c.getSource().method_9213(VexText.literal("[TellaRix] No bot named '" + name + "'."));
            return 0;
        }
        BotManager.despawn(c.getSource().method_9211(), canonical);
        c.getSource().method_9226(() -> VexText.literal("[TellaRix] Removed bot " + canonical + "."), true);
        return 1;
    }

    /**
     * Spawns count bots at a point for the control panel and the null rods, telling the source
     * what happened. The kit and the team join in when they exist; null means none.
     */
    public static int panelSpawn(class_2168 src, int count, String kit, String team, class_243 at) {
        MinecraftServer server = src.method_9211();
        // The kit is loaded once, and the same stacks are handed to KitManager.give for each bot
        // spawned.
        class_1799[] stacks = kit == null ? null : KitManager.load(server, kit);
        TeamManager.BotTeam onTeam = team == null ? null : TeamManager.get(team);
        // Both the kit and the team are checked before anything spawns, so a bad name leaves the
        // world unchanged.
        if (kit != null && stacks == null) {
            src.method_9213(VexText.literal("[TellaRix] No kit named '" + kit + "'."));
            return 0;
        }
        if (team != null && onTeam == null) {
            src.method_9213(VexText.literal("[TellaRix] No team named '" + team + "'."));
            return 0;
        }
        List<String> names = new ArrayList<>();
        // The count is clamped to 1..MAX_SPAWN: 0 becomes 1 and 100 becomes 64. Passing null as
        // the name makes spawnAt number them from "Bot_".
        int n = spawnAt(src, Math.max(1, Math.min(MAX_SPAWN, count)), null, at, onTeam == null ? null : onTeam.getName(), b -> {
            if (stacks != null) KitManager.give(b, stacks);
            // Collects each spawned bot's name for the team line below; the kit goes on before
            // that.
            names.add(b.method_7334().name());
        });
        // spawnAt has already told the source when nothing spawned, so this returns 0 without a
        // second message.
        if (names.isEmpty()) return 0;
        if (stacks != null) src.method_9226(() -> VexText.literal("[TellaRix] They wear kit " + kit + "."), true);
        if (onTeam != null) {
            src.method_9226(() -> VexText.literal("[TellaRix] Team " + onTeam.getName() + " now has " + String.join(", ", names) + "."), true);
        }
        return n;
    }

    private static int spawnAt(class_2168 src, int count, String name, class_243 at) {
        // Same as the full spawnAt with no team and nothing to do per bot.
        return spawnAt(src, count, name, at, null, b -> {});
    }

    /** Bots of a team are put on it (addBotsToTeam takes them off any other) before they join, so their join knows the team. */
    private static int spawnAt(class_2168 src, int count, String name, class_243 at, String team, Consumer<class_3222> each) {
        MinecraftServer server = src.method_9211();
        class_1297 who = src.method_9228();
        // A source with no entity, such as the server console, spawns bots facing yaw 0.
        float yaw = who == null ? 0 : who.method_36454();
        List<String> names = new ArrayList<>();
        // The counter lives outside the loop so numbering carries on: with Bot_1 and Bot_2 already
        // taken, a count of 2 gives Bot_3 and Bot_4 and never retests names below.
        int n = 1;
        for (int i = 0; i < count; i++) {
            String bot;
            // A name with a count of 1 is used verbatim without the taken check; with a higher
            // count the name becomes a prefix, as in scout_1, scout_2.
            if (name != null && count == 1) bot = name;
            else {
                String prefix = name != null ? name + "_" : "Bot_";
                while (taken(server, prefix + n)) n++;
                bot = prefix + n;
            }
            // The bot is put on the team before it spawns so its join already sees the team, as
            // the method's comment says.
            if (team != null) TeamManager.addBotsToTeam(team, List.of(bot));
            // BotManager.spawn returns null when that spawn did not happen; only bots it returns
            // are named and passed to each.
            class_3222 spawned = BotManager.spawn(server, bot, src.method_9225(), at, yaw, 0);
            if (spawned != null) {
                names.add(bot);
                each.accept(spawned);
            }
        }
        // Team changes are saved once after the loop rather than for each bot.
        if (team != null) SettingsPersistence.save(server);
        // Reached only when every spawn returned null; the message quotes the name as given.
        if (names.isEmpty()) {
            src.method_9213(VexText.literal("[TellaRix] No bot spawned: the name '" + name + "' is taken."));
            return 0;
        }
        // Locale.ROOT keeps the count formatted the same whatever the server's default locale.
        src.method_9226(() -> VexText.literal(String.format(Locale.ROOT, "[TellaRix] Spawned %d bot(s): %s.",
                names.size(), String.join(", ", names))), true);
        return names.size();
    }

    private static boolean taken(MinecraftServer server, String name) {
        // A name counts as taken when BotManager tracks it as a bot or when the server's player
        // list finds a player by that name.
        return BotManager.isTrackedBotName(name) || server.method_3760().method_14566(name) != null;
    }

    /** Starts recording a bot's view into tellarix-pov/, or stops every recording (bot null); only a client records. */
    private static int pov(class_2168 src, String bot) {
        // The recorder is optional; an empty one means this platform cannot record, and the
        // command ends with 0.
        Optional<Platform.PovRecorder> recorder = TellaRix.PLATFORM.povRecorder();
        if (recorder.isEmpty()) {
            src.method_9213(VexText.literal("[TellaRix] Recording a bot's view needs the client."));
            return 0;
        }
        // A null bot is the "pov stop" form, which stops every recording at once.
        if (bot == null) {
            recorder.get().stopAll();
            src.method_9226(() -> VexText.literal("[TellaRix] Stopped recording bot views."), false);
            return 1;
        }
        // The client finds the bot by its exact name, so a bot typed in another case gets its own.
        String canonical = BotManager.resolveCanonicalBotName(bot);
        // An unresolved name is passed on as typed.
        String name = canonical != null ? canonical : bot;
        recorder.get().start(name);
        src.method_9226(() -> VexText.literal("[TellaRix] Recording " + name + "'s view into tellarix-pov/."), false);
        return 1;
    }

    private static RequiredArgumentBuilder<class_2168, String> bots() {
        // Reads a single space-free word, "*" or a bot name, and suggests "*" first, then every
        // bot name.
        return class_2170.method_9244("botName", BotTargetArgument.target()).suggests(BotTargetArgument.SUGGEST);
    }

    private static RequiredArgumentBuilder<class_2168, String> player() {
        return class_2170.<String>method_9244("player", StringArgumentType.word()).suggests((c, b) -> {
            List<String> names = new ArrayList<>();
            // Suggests the name of every entity in the server's player list at the time of typing.
            for (class_3222 p : c.getSource().method_9211().method_3760().method_14571()) names.add(p.method_5820());
            return class_2172.method_9265(names, b);
        });
    }

    private static RequiredArgumentBuilder<class_2168, String> formation() {
        return class_2170.<String>method_9244("formation", StringArgumentType.word()).suggests((c, b) -> {
            List<String> words = new ArrayList<>();
            // Suggests one word per FollowFormation.Type, taken from the enum so new types show up
            // with no change here.
            for (FollowFormation.Type t : FollowFormation.Type.values()) words.add(t.word());
            return class_2172.method_9265(words, b);
        });
    }

    /** The formation a word names, or null after telling the source. */
    private static FollowFormation.Type formation(class_2168 src, String word) {
        FollowFormation.Type type = FollowFormation.Type.parse(word);
        // Parse returns null for an unknown word; the caller then stops.
        if (type == null) src.method_9213(VexText.literal("[TellaRix] No formation named '" + word + "': none, grid or circle."));
        return type;
    }

    private static String inShape(FollowFormation.Type type) {
        // NONE adds nothing to a message; a type whose word is grid adds " in a grid".
        return type == FollowFormation.Type.NONE ? "" : " in a " + type.word();
    }

    /** The online player or bot the "player" argument names, or null after telling the source. */
    private static class_3222 named(CommandContext<class_2168> c) {
        String name = StringArgumentType.getString(c, "player");
        // Looks up players and bots alike, so bots can follow or guard another bot.
        class_3222 p = BotManager.resolvePlayerOrBotByName(c.getSource().method_9211(), name);
        if (p == null) c.getSource().method_9213(VexText.literal("[TellaRix] No player or bot named '" + name + "' is online."));
        return p;
    }

    /** Bots the argument names, but not the player itself. */
    private static List<String> others(CommandContext<class_2168> c, class_3222 p) {
        List<String> bots = new ArrayList<>();
        // The runForEach count is ignored here: when nothing matched, the source has been told and
        // the list comes back empty. The comparison ignores case, so a bot is never set to follow
        // or guard itself.
        BotTargetArgument.runForEach(c, "botName", b -> { if (!b.equalsIgnoreCase(p.method_5820())) bots.add(b); });
        return bots;
    }

    private static int follow(CommandContext<class_2168> c, String word, int size) {
        FollowFormation.Type type = formation(c.getSource(), word);
        // The formation is checked before the player, and the player lookup runs only when the
        // formation word parsed, so a command fails with at most one error.
        class_3222 p = type == null ? null : named(c);
        if (p == null) return 0;
        List<String> bots = others(c, p);
        // Every listed bot follows the player's own name with the same formation and spacing.
        for (String b : bots) BotManager.setFollowTarget(b, p.method_5820(), type, size);
        if (!bots.isEmpty()) c.getSource().method_9226(() -> VexText.literal("[TellaRix] " + String.join(", ", bots) + (bots.size() == 1 ? " follows " : " follow ")
                + p.method_5820() + inShape(type) + " (" + size + " blocks apart)."), false);
        // Returns 0 with no message when the only bot named was the player itself.
        return bots.size();
    }

    private static int guard(CommandContext<class_2168> c) {
        class_3222 p = named(c);
        if (p == null) return 0;
        List<String> bots = others(c, p);
        // Bodyguard.start is called for each bot, with the player's own name as the one to guard.
        for (String b : bots) Bodyguard.start(b, p.method_5820());
        if (!bots.isEmpty()) c.getSource().method_9226(() -> VexText.literal("[TellaRix] " + String.join(", ", bots) + (bots.size() == 1 ? " guards " : " guard ")
                + p.method_5820() + "; \u00A7e/tellarix guard <bot> stop\u00A7r ends it."), false);
        return bots.size();
    }

    /** Marches the team on foot to x z (on the ground) in the source's dimension. */
    private static int march(CommandContext<class_2168> c, String word, int rowWidth) {
        class_2168 src = c.getSource();
        TeamManager.BotTeam team = knownTeam(c);
        // The formation is parsed only after the team is found, so the source gets one error at
        // most.
        FollowFormation.Type type = team == null ? null : formation(src, word);
        if (type == null) return 0;
        double x = DoubleArgumentType.getDouble(c, "x"), z = DoubleArgumentType.getDouble(c, "z");
        class_3218 level = src.method_9225();
        // The destination height comes from the heightmap column at the floored x and z;
        // Math.floor matters for negatives, since x of -0.5 floors to -1 while a plain int cast
        // would give 0.
        class_243 dest = new class_243(x, level.method_8624(class_2902.class_2903.field_13203, (int) Math.floor(x), (int) Math.floor(z)), z);
        TeamMarch.March m;
        try {
            // TeamMarch.start signals a march it cannot begin with an IllegalStateException, whose
            // message is shown as is; the dimension is passed as its identifier text.
            m = TeamMarch.start(team, TeamMarch.Destination.at(dest), level.method_27983().method_29177().toString(), type, rowWidth,
                    TeamMarch.Arrival.HALT);
        } catch (IllegalStateException e) {
            src.method_9213(VexText.literal("[TellaRix] " + e.getMessage()));
            return 0;
        }
        // The coordinates are printed rounded to whole numbers with %.0f, so 10.6 shows as 11.
        src.method_9226(() -> VexText.literal(String.format(Locale.ROOT, "[TellaRix] Team \u00A7e%s\u00A7r: %d bot(s) marching to %.0f %.0f%s.",
                team.getName(), m.botCount(), x, z, inShape(type))), false);
        // Returns the bot count of the march that TeamMarch started.
        return m.botCount();
    }

    private static int marchStop(CommandContext<class_2168> c) {
        TeamManager.BotTeam team = knownTeam(c);
        if (team == null) return 0;
        // TeamMarch.stop returns false when the team has no march, which is reported as an error.
        if (!TeamMarch.stop(team.getName())) {
            c.getSource().method_9213(VexText.literal("[TellaRix] Team " + team.getName() + " is not marching."));
            return 0;
        }
        c.getSource().method_9226(() -> VexText.literal("[TellaRix] Team \u00A7e" + team.getName() + "\u00A7r stopped marching."), false);
        return 1;
    }

    /** The team the "team" argument names, or null after telling the source. */
    private static TeamManager.BotTeam knownTeam(CommandContext<class_2168> c) {
        String name = StringArgumentType.getString(c, "team");
        // Looked up by the typed name; messages then use the team's stored name.
        TeamManager.BotTeam team = TeamManager.get(name);
        if (team == null) c.getSource().method_9213(VexText.literal("[TellaRix] No team named '" + name + "'."));
        return team;
    }

    /** The null settings that /tellarix null config shows and sets. */
    private static final List<String> NULL_KEYS = List.of("null-portal-team", "null-join-messages");

    /** One soldier per call at the point: a bot in its own gear on the null team. */
    public static Consumer<class_243> plainNullSoldiers(class_2168 src) {
        // Each call makes sure the null team exists before panelSpawn, which refuses a team that
        // TeamManager cannot find; each bot spawns with no kit.
        return at -> {
            String team = TotemOfNull.teamName();
            TeamManager.getOrCreate(team);
            panelSpawn(src, 1, null, team, at);
        };
    }

    /** A square of null portals opens in the sky over the spot; null soldiers drop out. */
    public static void plainNullPortals(class_2168 src, class_243 spot, int count, int portals) {
        // Uses the plain lift height and spawns through plainNullSoldiers, one bot per call at the
        // point passed in.
        teamPortals(src, spot, count, portals, NullRods.PORTAL_LIFT, plainNullSoldiers(src));
    }

    /** Portals open lift blocks over the spot's ground; spawnOne drops one bot out of them per call. */
    public static void teamPortals(class_2168 src, class_243 spot, int count, int portals, int lift,
                                   Consumer<class_243> spawnOne) {
        // Hands the source's world and all the counts to NullPortals.drop, which calls spawnOne at
        // the points it chooses.
        NullPortals.drop(src.method_9225(), spot, count, portals, lift, spawnOne);
    }

    /** word [count [look|stand [portals]]]: gives the player a rod of the kind. */
    private static LiteralArgumentBuilder<class_2168> rod(String word, NullRods.Kind kind) {
        // Only the two portal kinds get the extra portals argument after look or stand.
        boolean portals = kind == NullRods.Kind.PORTAL || kind == NullRods.Kind.TEAM_PORTAL;
        // Count is bounded to 1..500; both the bare word and count alone give an aimed rod.
        RequiredArgumentBuilder<class_2168, Integer> count = class_2170.<Integer>method_9244("count", IntegerArgumentType.integer(1, 500))
                .executes(c -> giveRod(c, kind, true));
        for (String aim : List.of("look", "stand")) {
            // "look" gives an aimed rod and "stand" one that is not.
            LiteralArgumentBuilder<class_2168> a = class_2170.method_9247(aim).executes(c -> giveRod(c, kind, aim.equals("look")));
            if (portals) a.then(class_2170.method_9244("portals", IntegerArgumentType.integer(1, 64))
                    .executes(c -> giveRod(c, kind, aim.equals("look"))));
            count.then(a);
        }
        return class_2170.method_9247(word).executes(c -> giveRod(c, kind, true)).then(count);
    }

    private static int giveRod(CommandContext<class_2168> c, NullRods.Kind kind, boolean aimed) {
        class_3222 to = recipient(c);
        if (to == null) return 0;
        // Arguments left out fall back through opt: count to 10 and portals to
        // NullRods.SQUARE_PORTALS.
        int count = opt(c, "count", 10), portals = opt(c, "portals", NullRods.SQUARE_PORTALS);
        class_1799 rod;
        // Only the team kinds read the "team" argument, which exists only on the nodes under the
        // team literal.
        if (kind == NullRods.Kind.TEAM_ORBITAL || kind == NullRods.Kind.TEAM_PORTAL) {
            TeamManager.BotTeam team = TeamManager.get(StringArgumentType.getString(c, "team"));
            if (team == null) {
                c.getSource().method_9213(VexText.literal("[TellaRix] No team named '" + StringArgumentType.getString(c, "team") + "'."));
                return 0;
            }
            rod = NullRods.createTeam(kind, team.getName(), null, count, aimed, portals);
        } else {
            rod = NullRods.create(kind, count, aimed, portals);
        }
        // The rod goes into the recipient's inventory; the recipient may be a bot as well as a
        // player.
        to.method_31548().method_7398(rod);
        c.getSource().method_9226(() -> VexText.literal("[TellaRix] Gave " + to.method_5820() + " a " + kind.title + "."), true);
        return 1;
    }

    /** The online player or bot named by the "to" argument. */
    private static RequiredArgumentBuilder<class_2168, String> recipient() {
        return class_2170.<String>method_9244("to", StringArgumentType.word())
                .suggests((c, b) -> class_2172.method_9265(c.getSource().method_9211().method_3760().method_14571()
                        .stream().map(p -> p.method_5820()).toList(), b));
    }

    /** The online player or bot the "to" argument names, or null after telling the source there is none. */
    private static class_3222 recipient(CommandContext<class_2168> c) {
        String name = StringArgumentType.getString(c, "to");
        // Accepts players and bots alike, like the "player" argument.
        class_3222 to = BotManager.resolvePlayerOrBotByName(c.getSource().method_9211(), name);
        if (to == null) c.getSource().method_9213(VexText.literal("[TellaRix] No player or bot named '" + name + "' is online."));
        return to;
    }

    /** An optional whole-number argument, or the fallback when the command left it out. */
    private static int opt(CommandContext<class_2168> c, String name, int fallback) {
        // Like settingsScope, this relies on getInteger throwing IllegalArgumentException for an
        // argument the command did not parse.
        try {
            return IntegerArgumentType.getInteger(c, name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** Gives The Totem Of Null; a bot also wears it in its off-hand. */
    private static int giveTotem(CommandContext<class_2168> c) {
        class_3222 to = recipient(c);
        if (to == null) return 0;
        MinecraftServer server = c.getSource().method_9211();
        // The totem goes into the recipient's inventory; a bot is also registered through
        // armBearer by its name.
        to.method_31548().method_7398(TotemOfNull.create(server));
        if (to instanceof BotPlayer) TotemOfNull.armBearer(server, to.method_5820());
        c.getSource().method_9226(() -> VexText.literal("[TellaRix] Gave " + to.method_5820() + " The Totem Of Null."), true);
        return 1;
    }

    /** Shows the null settings with their values, as the settings screen has them. */
    private static int nullConfig(class_2168 src) {
        src.method_9226(() -> VexText.literal("[TellaRix] Null settings:"), false);
        // Walks the global settings in the order entries gives and keeps only NULL_KEYS, so each
        // shows its current value and description.
        for (SettingsCli.Entry e : SettingsCli.entries(GameplaySettingsScope.global())) {
            if (NULL_KEYS.contains(e.key())) {
                src.method_9226(() -> VexText.literal("  " + SettingsCli.name(e.key()) + " (" + e.key() + "): "
                        + e.value() + " - " + e.description()), false);
            }
        }
        // Returns the number of null keys, whether or not entries listed each of them.
        return NULL_KEYS.size();
    }

    /** Sets a null setting and saves it. */
    private static int nullConfig(class_2168 src, String key, String value) {
        // A key outside NULL_KEYS is refused with the list of allowed keys; otherwise
        // SettingsCli.set returns null on success or the reason it refused.
        String err = NULL_KEYS.contains(key) ? SettingsCli.set(GameplaySettingsScope.global(), key, value)
                : "Not a null setting: '" + key + "'; one of " + String.join(", ", NULL_KEYS) + ".";
        if (err != null) {
            src.method_9213(VexText.literal("[TellaRix] " + err));
            return 0;
        }
        // Null settings live in the global scope, so only that scope is persisted.
        GameplaySettingsScope.global().persist(src.method_9211());
        // The reply echoes the typed value with its outer whitespace stripped, rather than reading
        // back the stored value as changedSetting does.
        src.method_9226(() -> VexText.literal("[TellaRix] " + SettingsCli.name(key) + " is now " + value.strip() + "."), true);
        return 1;
    }

    /** The panel's tabs in PanelSnapshot's order: bots is 1, home 5. */
    private static final List<String> PANEL_TABS = List.of("bots", "spawn", "kits", "teams", "home");

    /** Opens the control panel on a tab; a player whose client lacks it is told so in chat. */
    private static int panel(class_2168 src, String tab) throws CommandSyntaxException {
        class_3222 player = src.method_9207();
        // Case is ignored, and indexOf plus one gives the tab number: "Kits" becomes "kits" at
        // index 2, so tab 3; an unknown word gives -1 + 1 = 0.
        int n = PANEL_TABS.indexOf(tab.toLowerCase(Locale.ROOT)) + 1;
        if (n == 0) {
            src.method_9213(VexText.literal("[TellaRix] No panel tab '" + tab + "': bots, spawn, kits, teams or home."));
            return 0;
        }
        // PanelNet.open returns false when it cannot open the panel for this player, which is
        // reported with a pointer to the commands.
        if (!PanelNet.open(player, n)) {
            src.method_9213(VexText.literal("[TellaRix] The control panel needs TellaRix on your client; the /tellarix commands do the same work."));
            return 0;
        }
        return 1;
    }

    /** Stores the player's inventory (hotbar, main, armour, offhand) as a kit. */
    private static int saveKit(class_2168 src, String name) throws CommandSyntaxException {
        class_3222 player = src.method_9207();
        // Kit names are checked by KitManager before anything is written.
        if (!KitManager.validName(name)) {
            src.method_9213(VexText.literal("[TellaRix] A kit name is 1-32 letters, digits, _ or -."));
            return 0;
        }
        try {
            // Returns the number of stacks stored, shown in the reply; a failed write comes back
            // as an IOException and is reported with its message.
            int n = KitManager.save(src.method_9211(), name, player.method_31548());
            src.method_9226(() -> VexText.literal("[TellaRix] Saved kit " + name + " (" + n + " stacks)."), true);
            return 1;
        } catch (java.io.IOException e) {
            src.method_9213(VexText.literal("[TellaRix] Could not save kit " + name + ": " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Sets what a bot fights (a player, a bot, an entity UUID, or the nearest living entity of a type
     * such as zombie), stops its fight (wanted empty) or tells what it fights (wanted null).
     */
    private static int fight(CommandContext<class_2168> c, String wanted) {
        class_3222 bot = target(c);
        if (bot == null) return 0;
        String name = bot.method_5820();
        MinecraftServer server = c.getSource().method_9211();
        // With no word given, the stored target is only reported: FightHandler.pick resolves it to
        // an entity, and if none is found the stored text itself is shown.
        if (wanted == null) {
            String now = BotManager.getAttackTarget(name);
            class_1309 t = now == null ? null : FightHandler.pick(server, bot, now);
            c.getSource().method_9226(() -> VexText.literal("[TellaRix] " + name + " fights "
                    + (now == null ? "nothing" : t == null ? now : t.method_5477().getString()) + "."), false);
            // Returns 0 when the bot has no target, so asking counts as a failure then.
            return now == null ? 0 : 1;
        }
        // The empty string comes only from the "stop" literal, since a typed word cannot be empty.
        if (wanted.isEmpty()) {
            BotManager.setAttackTarget(name, null);
            c.getSource().method_9226(() -> VexText.literal("[TellaRix] " + name + " stops fighting."), false);
            return 1;
        }
        // The typed word is resolved to an entity, and the value stored is that entity's name
        // string from the same getter this file uses for player names, not the typed word.
        class_1309 t = FightHandler.pick(server, bot, wanted);
        if (t == null) {
            c.getSource().method_9213(VexText.literal("[TellaRix] There is no '" + wanted + "' here for " + name + " to fight."));
            return 0;
        }
        BotManager.setAttackTarget(name, t.method_5820());
        c.getSource().method_9226(() -> VexText.literal("[TellaRix] " + name + " fights " + t.method_5477().getString() + "."), false);
        return 1;
    }

    /** Gives the player a loot chest: placed, it fills with random gear (BlockMixin). */
    private static int lootChest(class_2168 src) throws CommandSyntaxException {
        class_3222 player = src.method_9207();
        // The loot-chest item from RandomGearGenerator goes into the player's inventory.
        player.method_31548().method_7398(RandomGearGenerator.makeLootChestItem());
        src.method_9226(() -> VexText.literal("[TellaRix] Gave " + player.method_5820() + " a loot chest."), true);
        return 1;
    }

    private static int stats(class_2168 src) {
        Map<String, Long> counts = Stats.counts();
        // The header shows whether counting is on, then each key and its count follow.
        StringBuilder line = new StringBuilder("[TellaRix] Stats (counting " + (Stats.enabled() ? "on" : "off") + "):");
        if (counts.isEmpty()) line.append(" nothing counted yet.");
        // Each pair ends with a comma, and the last is changed to a period: counts of kills 3 and
        // deaths 1 give " kills 3, deaths 1."; the order is the map's iteration order.
        counts.forEach((key, n) -> line.append(' ').append(key).append(' ').append(n).append(','));
        // An empty map already ends in a period, so only a line ending with a comma is changed.
        String text = line.toString().endsWith(",") ? line.substring(0, line.length() - 1) + "." : line.toString();
        src.method_9226(() -> VexText.literal(text), false);
        // Returns the number of keys counted.
        return counts.size();
    }

    private static int statsCounting(class_2168 src, boolean on) {
        // Only switches counting; counts already kept stay in place.
        Stats.setEnabled(on);
        src.method_9226(() -> VexText.literal("[TellaRix] Stats counting is " + (on ? "on" : "off") + "."), true);
        return 1;
    }

    /** The bot says a line in chat. */
    private static int say(CommandContext<class_2168> c) {
        class_3222 bot = target(c);
        if (bot == null) return 0;
        // The message is the whole rest of the command, spaces included, through the greedy string
        // argument.
        BotChat.say(c.getSource().method_9211(), bot, StringArgumentType.getString(c, "message"));
        return 1;
    }

    /** TNT lent to each bot when a raid names no amount. */
    private static final int RAID_TNT = 8;

    /** Raids the box between the corners with the team's bots, from the source's world. */
    private static int raid(CommandContext<class_2168> c, int tntPerBot) {
        class_2168 src = c.getSource();
        TeamManager.BotTeam team = knownTeam(c);
        if (team == null) return 0;
        // Both corners are turned into block positions from the parsed vectors.
        class_2338 a = class_2338.method_49638(class_2277.method_9736(c, "from")), b = class_2338.method_49638(class_2277.method_9736(c, "to"));
        // The box is inclusive on each axis, hence the plus one; from 0 0 0 to 9 4 9 gives 10 * 5
        // * 10 = 500. The cast to long applies to the first factor, so the products are done in
        // long and a huge box cannot wrap around in int.
        long volume = (long) (Math.abs(a.method_10263() - b.method_10263()) + 1) * (Math.abs(a.method_10264() - b.method_10264()) + 1)
                * (Math.abs(a.method_10260() - b.method_10260()) + 1);
        // The size check runs before TeamRaid.start, so an oversized box starts nothing.
        if (volume > TeamRaid.MAX_BLOCKS) {
            src.method_9213(VexText.literal("[TellaRix] That box holds " + volume + " blocks; a raid takes at most " + TeamRaid.MAX_BLOCKS + "."));
            return 0;
        }
        class_1297 who = src.method_9228();
        // The source entity's UUID is passed when there is one, and null from a source without an
        // entity.
        int built = TeamRaid.start(src.method_9211(), team.getName(), src.method_9225(), a, b, who == null ? null : who.method_5667(), tntPerBot);
        // TeamRaid.start returns how many built blocks it found in the box; 0 is reported as
        // nothing to raid.
        if (built == 0) {
            src.method_9213(VexText.literal("[TellaRix] Nothing built in that box to raid."));
            return 0;
        }
        src.method_9226(() -> VexText.literal("[TellaRix] Team \u00A7e" + team.getName() + "\u00A7r raids " + built + " built block(s) from "
                + a.method_23854() + " to " + b.method_23854() + " with " + tntPerBot + " TNT per bot."), false);
        return built;
    }

    private static int raidStop(CommandContext<class_2168> c) {
        TeamManager.BotTeam team = knownTeam(c);
        if (team == null) return 0;
        // TeamRaid.stop returns the finished job with its tallies, or null when the team was not
        // raiding.
        TeamRaid.Job job = TeamRaid.stop(c.getSource().method_9211(), team.getName());
        if (job == null) {
            c.getSource().method_9213(VexText.literal("[TellaRix] Team " + team.getName() + " is not raiding."));
            return 0;
        }
        c.getSource().method_9226(() -> VexText.literal("[TellaRix] Team \u00A7e" + team.getName() + "\u00A7r stopped raiding: "
                + job.looted + " item(s) looted, " + job.tntPlaced + " TNT set, " + job.fireSet + " fire(s)."), false);
        return 1;
    }

    /** Sends the team's bots to another dimension; start tells everyone how it goes, or why not. */
    private static int travel(CommandContext<class_2168> c) {
        TeamManager.BotTeam team = knownTeam(c);
        if (team == null) return 0;
        String word = StringArgumentType.getString(c, "dest");
        // Parse returns null for an unknown word, and the reply lists every valid destination.
        DimensionTravel.Dest dest = DimensionTravel.Dest.parse(word);
        if (dest == null) {
            c.getSource().method_9213(VexText.literal("[TellaRix] No destination named '" + word + "': "
                    + String.join(", ", DimensionTravel.Dest.names()) + "."));
            return 0;
        }
        // A copy of the team's bot names is handed on, and a non-null result is the reason the
        // trip could not start; on success start does its own reporting.
        String why = DimensionTravel.start(c.getSource().method_9211(), "Team \u00A7e" + team.getName() + "\u00A7r",
                new ArrayList<>(team.getBotNames()), dest);
        if (why != null) {
            c.getSource().method_9213(VexText.literal("[TellaRix] " + why));
            return 0;
        }
        return 1;
    }

    private static int travelStop(CommandContext<class_2168> c) {
        TeamManager.BotTeam team = knownTeam(c);
        if (team == null) return 0;
        int n = 0;
        // Cancels each bot's trip separately and counts the ones DimensionTravel.cancel reports as
        // cancelled.
        for (String bot : team.getBotNames()) n += DimensionTravel.cancel(c.getSource().method_9211(), bot) ? 1 : 0;
        if (n == 0) {
            c.getSource().method_9213(VexText.literal("[TellaRix] Team " + team.getName() + " is not travelling."));
            return 0;
        }
        // Copied into a local that never changes so the message lambda can capture it.
        int stopped = n;
        c.getSource().method_9226(() -> VexText.literal("[TellaRix] Team \u00A7e" + team.getName() + "\u00A7r: " + stopped
                + " bot(s) called off their trip."), false);
        return n;
    }

    private static RequiredArgumentBuilder<class_2168, String> volleyMode() {
        return class_2170.<String>method_9244("mode", StringArgumentType.word())
                .suggests((c, b) -> class_2172.method_9265(TeamVolley.Mode.names(), b));
    }

    /** Has the team shoot at a player (followed as it moves) or at a point of the source's world. */
    private static int volley(CommandContext<class_2168> c, boolean atPlayer, String mode) {
        class_2168 src = c.getSource();
        TeamManager.BotTeam team = knownTeam(c);
        if (team == null) return 0;
        // Exactly one of player name and position is passed, and the other is null; mode is null
        // when left out and goes to Mode.parse as is.
        String why = TeamVolley.start(src.method_9211(), team, atPlayer ? StringArgumentType.getString(c, "player") : null,
                atPlayer ? null : class_2277.method_9736(c, "pos"), src.method_9225().method_27983(), TeamVolley.Mode.parse(mode));
        if (why != null) {
            src.method_9213(VexText.literal("[TellaRix] " + why));
            return 0;
        }
        return 1;
    }

    private static int volleyStop(CommandContext<class_2168> c) {
        TeamManager.BotTeam team = knownTeam(c);
        if (team == null) return 0;
        // TeamVolley.stop returns false when the team is not shooting; the reason text names the
        // source.
        if (!TeamVolley.stop(c.getSource().method_9211(), team.getName(), "called off by " + c.getSource().method_9214() + ".")) {
            c.getSource().method_9213(VexText.literal("[TellaRix] Team " + team.getName() + " is not shooting."));
            return 0;
        }
        return 1;
    }

    /** How a team is carried: on horses, in boats, or on happy ghasts that land or that it jumps off. */
    private enum Mount { RIDE, BOATS, AIRLIFT, JUMP }

    /** x z, then optionally in turn: formation, row width, arrival, spawn all (true/false), riders. */
    private static RequiredArgumentBuilder<class_2168, Double> mountArgs(Mount how) {
        // Each executes passes how many optional arguments the command reached, 0 to 5, so mount
        // reads only those and defaults the rest; riders is bounded to -1..64.
        return class_2170.<Double>method_9244("x", DoubleArgumentType.doubleArg()).then(class_2170.method_9244("z", DoubleArgumentType.doubleArg())
                .executes(c -> mount(c, how, 0))
                .then(formation().executes(c -> mount(c, how, 1))
                        .then(class_2170.method_9244("rowWidth", IntegerArgumentType.integer(1, 32)).executes(c -> mount(c, how, 2))
                                .then(class_2170.<String>method_9244("arrival", StringArgumentType.word())
                                        .suggests((c, b) -> class_2172.method_9265(List.of("halt"), b))
                                        .executes(c -> mount(c, how, 3))
                                        .then(class_2170.method_9244("spawnAll", BoolArgumentType.bool()).executes(c -> mount(c, how, 4))
                                                .then(class_2170.method_9244("riders", IntegerArgumentType.integer(-1, 64))
                                                        .executes(c -> mount(c, how, 5))))))));
    }

    /**
     * Starts the team's horse ride, boat convoy or airlift to x z (on the ground) in the source's
     * dimension, with the given of the optional arguments (the rest at their defaults: a grid 3
     * wide that halts on arrival, reusing free mounts; riders: all bots ride horses, and boats and
     * ghasts take as many as they seat), and tells the outcome or why it could not start.
     */
    private static int mount(CommandContext<class_2168> c, Mount how, int given) {
        class_2168 src = c.getSource();
        TeamManager.BotTeam team = knownTeam(c);
        // The formation is parsed only once the team is found, and the default word is grid.
        FollowFormation.Type type = team == null ? null : formation(src, given > 0 ? StringArgumentType.getString(c, "formation") : "grid");
        if (type == null) return 0;
        // An arrival word is read only when at least three optional arguments were given;
        // otherwise it is "halt".
        String word = given > 2 ? StringArgumentType.getString(c, "arrival") : "halt";
        TeamMarch.Arrival arrival = null;
        // The word is matched against every Arrival constant ignoring case, so "HALT" matches too;
        // an unmatched word leaves arrival null and is refused below.
        for (TeamMarch.Arrival a : TeamMarch.Arrival.values()) if (a.name().equalsIgnoreCase(word)) arrival = a;
        if (arrival == null) {
            src.method_9213(VexText.literal("[TellaRix] No arrival named '" + word + "': halt."));
            return 0;
        }
        // Row width is 3 unless given.
        int rowWidth = given > 1 ? IntegerArgumentType.getInteger(c, "rowWidth") : 3;
        // spawnAll is false unless it was typed.
        boolean spawnAll = given > 3 && BoolArgumentType.getBool(c, "spawnAll");
        // Without a riders argument, RIDE passes -1 and boats and airlifts pass 0, the defaults
        // the method's comment describes.
        int riders = given > 4 ? IntegerArgumentType.getInteger(c, "riders") : how == Mount.RIDE ? -1 : 0;
        double x = DoubleArgumentType.getDouble(c, "x"), z = DoubleArgumentType.getDouble(c, "z");
        class_3218 level = src.method_9225();
        // The destination sits on the heightmap at the floored column, as in march.
        class_243 dest = new class_243(x, level.method_8624(class_2902.class_2903.field_13203, (int) Math.floor(x), (int) Math.floor(z)), z);
        String dim = level.method_27983().method_29177().toString();
        MinecraftServer server = src.method_9211();
        // "to" is the destination rounded to whole numbers; "what" is set in each branch below and
        // used in the reply.
        String to = String.format(Locale.ROOT, "%.0f %.0f", x, z), what;
        try {
            if (how == Mount.RIDE) {
                HorseRide.Ride r = HorseRide.start(server, level, team, dest, dim, type, rowWidth, arrival, spawnAll, riders);
                what = String.format(Locale.ROOT, "%d bot(s) riding to %s on %d horse(s) (%d spawned, %d given armour), %d on foot",
                        r.botCount(), to, r.horseCount(), r.spawnedCount, r.armored, r.walkerCount());
            } else if (how == Mount.BOATS) {
                BoatConvoy.Convoy b = BoatConvoy.start(server, level, team, dest, dim, type, rowWidth, arrival, spawnAll, riders);
                what = String.format(Locale.ROOT, "%d bot(s) sailing to %s in %d boat(s) (%d spawned)", b.botCount(), to, b.boatCount(), b.spawnedCount);
            } else {
                // Both airlift forms share GhastAirlift.start, and the boolean tells it whether
                // the bots jump off.
                GhastAirlift.Lift l = GhastAirlift.start(server, level, team, dest, dim, type, rowWidth, arrival, spawnAll, how == Mount.JUMP, riders);
                what = String.format(Locale.ROOT, "%d bot(s) flying to %s on %d happy ghast(s) (%d spawned)%s", l.botCount(), to, l.ghastCount(),
                        l.spawnedCount, how == Mount.JUMP ? ", to jump off" : "");
            }
        } catch (IllegalStateException e) {
            src.method_9213(VexText.literal("[TellaRix] " + e.getMessage()));
            return 0;
        }
        src.method_9226(() -> VexText.literal("[TellaRix] Team \u00A7e" + team.getName() + "\u00A7r: " + what + "."), false);
        return 1;
    }

    /** Ends the team's ride or convoy where it is; an airlift in flight lands where it is first. */
    private static int mountStop(CommandContext<class_2168> c, Mount how) {
        TeamManager.BotTeam team = knownTeam(c);
        if (team == null) return 0;
        String name = team.getName();
        // The default covers both AIRLIFT and JUMP, and every stop is counted as found when it
        // returns something non-null.
        boolean had = switch (how) {
            case RIDE -> HorseRide.stop(name) != null;
            case BOATS -> BoatConvoy.stop(name) != null;
            default -> GhastAirlift.stop(name) != null;
        };
        String what = how == Mount.RIDE ? "horse ride" : how == Mount.BOATS ? "boat convoy" : "airlift";
        if (!had) {
            c.getSource().method_9213(VexText.literal("[TellaRix] Team " + name + " has no " + what + "."));
            return 0;
        }
        // After stop, an airlift that GhastAirlift can still find is one whose ghasts are still
        // landing where they are, and the reply says so instead of "stopped".
        String done = how == Mount.AIRLIFT && GhastAirlift.get(name) != null ? "'s happy ghasts land where they are" : " stopped its " + what;
        c.getSource().method_9226(() -> VexText.literal("[TellaRix] Team \u00A7e" + name + "\u00A7r" + done + "."), false);
        return 1;
    }
}
