/*
 * Builds Brigadier command trees that set, clear or show wander areas for bots chosen either by a
 * bot-target argument or by team membership. Both trees end in forBots or forTeam, which only turn
 * their argument into a list of bot names and then share apply, so both forms behave the same once
 * names are resolved. apply stores areas through WanderAreas, draws one preview per distinct area,
 * and reports to the command source. Its return value becomes the command result, with 0 meaning
 * nothing was done.
 */
package tellarix.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2277;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.i18n.VexText;
import tellarix.team.TeamManager;
import tellarix.wander.WanderAreas;

/**
 * {@code /tellarix wander <bot> ...} and a team-scoped variant: set the wander area of the targeted bots
 * (a radius around where the running player stands, or around a given {@code pos}), {@code stop} it, or
 * {@code show} it again.
 *
 * <p>Setting an area only records it ({@link tellarix.wander.WanderAreas}) and draws a preview ring;
 * {@code stop} clears each bot's recorded area.
 */
public final class WanderCommand {
    private WanderCommand() {}

    /**
     * Both trees use this predicate, requiring permission level 2 through method_71774.
     */
    private static boolean op(class_2168 s) { return class_2170.method_71774(2).test(s); }

    /** {@code /tellarix wander <bot> stop | show | <radius> [<pos>]}. */
    public static LiteralArgumentBuilder<class_2168> node() {
        // Brigadier limits radius to the range 3 to 64, so SET never sees other values; stop and
        // show pass -1 and null as unused placeholders.
        return class_2170.method_9247("wander").requires(WanderCommand::op)
        .then(class_2170.method_9244("botName", BotTargetArgument.target()).suggests(BotTargetArgument.SUGGEST)
            .then(class_2170.method_9247("stop").executes(ctx -> forBots(ctx, null, -1, Mode.STOP)))
            .then(class_2170.method_9247("show").executes(ctx -> forBots(ctx, null, -1, Mode.SHOW)))
            // `/tellarix wander <name> <radius> [<pos>]` sets the wander area (no pos = where the op stands).
            .then(class_2170.method_9244("radius", IntegerArgumentType.integer(3, 64))
                .executes(ctx -> forBots(ctx, null, IntegerArgumentType.getInteger(ctx, "radius"), Mode.SET))
                .then(class_2170.method_9244("pos", class_2277.method_9737())
                    .executes(ctx -> forBots(ctx, class_2277.method_9736(ctx, "pos"), IntegerArgumentType.getInteger(ctx, "radius"), Mode.SET)))));
    }

    /** A team-scoped {@code wander}, registered under {@code name}: {@code /<name> <team> stop | show | <radius> [<pos>]}
     *  sets, clears or shows the wander area of every member of the team. */
    public static LiteralArgumentBuilder<class_2168> teamNode(String name) {
        return class_2170.method_9247(name).requires(WanderCommand::op)
            .then(class_2170.method_9244("teamName", StringArgumentType.word())
                .suggests((ctx, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                .then(class_2170.method_9247("stop").executes(ctx -> forTeam(ctx, null, -1, Mode.STOP)))
                .then(class_2170.method_9247("show").executes(ctx -> forTeam(ctx, null, -1, Mode.SHOW)))
                .then(class_2170.method_9244("radius", IntegerArgumentType.integer(3, 64))
                    .executes(ctx -> forTeam(ctx, null, IntegerArgumentType.getInteger(ctx, "radius"), Mode.SET))
                    .then(class_2170.method_9244("pos", class_2277.method_9737())
                        .executes(ctx -> forTeam(ctx, class_2277.method_9736(ctx, "pos"), IntegerArgumentType.getInteger(ctx, "radius"), Mode.SET)))));
    }

    private enum Mode { SET, STOP, SHOW }

    /** Apply {@code /tellarix wander <bot> ...} to every bot the target resolves to. */
    private static int forBots(CommandContext<class_2168> ctx, class_243 pos, int radius, Mode mode) {
        List<String> names = new ArrayList<>();
        // runForEach feeds each resolved name into the list and returns a count; when that count
        // is 0, apply is skipped and the command result is 0.
        int n = BotTargetArgument.runForEach(ctx, "botName", names::add);
        return n == 0 ? 0 : apply(ctx.getSource(), names, pos, radius, mode, null);
    }

    /** Apply the team-scoped wander to every member of that team. */
    private static int forTeam(CommandContext<class_2168> ctx, class_243 pos, int radius, Mode mode) {
        String teamName = StringArgumentType.getString(ctx, "teamName");
        TeamManager.BotTeam team = TeamManager.get(teamName);
        // A missing team and an empty team both send an error and return 0 before apply runs.
        if (team == null) {
            ctx.getSource().method_9213(VexText.literal("[TellaRix] No team named '\u00A7e" + teamName + "\u00A7r'."));
            return 0;
        }
        // The ArrayList copy gives apply its own list rather than the team's collection.
        List<String> names = new ArrayList<>(team.getBotNames());
        if (names.isEmpty()) {
            ctx.getSource().method_9213(VexText.literal("[TellaRix] Team \u00A7e" + team.getName() + "\u00A7r has no bots."));
            return 0;
        }
        return apply(ctx.getSource(), names, pos, radius, mode, team.getName());
    }

    /** Set/stop/show the wander area for {@code names}; {@code teamLabel} names a team in feedback (null
     *  for directly-named bots). Returns a positive count on success, or 0. */
    private static int apply(class_2168 src, List<String> names, class_243 pos, int radius, Mode mode, String teamLabel) {
        MinecraftServer server = src.method_9211();
        // Feedback label: the team name, a lone bot's name, or a count, so three directly named
        // bots read as 3 bot(s).
        String who = teamLabel != null ? "Team \u00A7e" + teamLabel + "\u00A7r"
            : names.size() == 1 ? "\u00A7e" + names.get(0) + "\u00A7r"
            : "\u00A7e" + names.size() + "\u00A7r bot(s)";

        switch (mode) {
            case STOP -> {
                // Clear each bot's recorded area, counting the ones that had one.
                int stopped = 0;
                for (String name : names) {
                    if (WanderAreas.clear(server, name)) stopped++;
                }
                final int stoppedCount = stopped;
                src.method_9226(() -> VexText.literal("[TellaRix] " + who + " stopped wandering (" + stoppedCount + " had an area)."), false);
                // Returns at least 1 even when no bot had an area, so stop always counts as
                // success; two names where one had an area give 1, and none also give 1.
                return Math.max(1, stopped);
            }
            case SHOW -> {
                // Draw each distinct area once, so bots sharing an area do not redraw the same ring.
                Set<String> shown = new HashSet<>();
                for (String name : names) {
                    WanderAreas.Area area = WanderAreas.get(name);
                    if (area == null) continue;
                    // The key concatenates dimension, centre block and radius, so bots in the same
                    // dimension with the same centre block and radius share one preview.
                    String key = area.dimension() + area.centreBlock() + area.radius();
                    if (!shown.add(key)) continue;
                    class_3218 level = levelOf(src, area.dimension());
                    // A dimension with no loaded level skips the preview, but the key is already
                    // in shown, so the command still succeeds.
                    if (level != null) WanderAreas.preview(level, area.centre(), area.radius());
                }
                // shown is empty only when none of the named bots has an area.
                if (shown.isEmpty()) {
                    src.method_9213(VexText.literal("[TellaRix] " + who + " has no wander area. Set one with \u00A7e/tellarix wander <bot> <radius>\u00A7r."));
                    return 0;
                }
                return shown.size();
            }
            default -> {
                // With no pos and a source that is not a player, such as a console, shared is null
                // and each bot falls back to its own position.
                class_243 shared = pos != null ? pos
                    : src.method_9228() instanceof class_3222 p ? p.method_73189() : null;
                Set<String> outlined = new HashSet<>();
                int set = 0;
                for (String name : names) {
                    // Looks the bot up by name among online players; the result is null for a bot
                    // that is offline.
                    class_3222 bot = server.method_3760().method_14566(name);
                    // A shared point (given pos or the running player's position) is used for every bot;
                    // otherwise each online bot wanders around where it stands.
                    class_243 centre = shared != null ? shared : bot != null ? bot.method_73189() : null;
                    // With no shared point, an offline bot has no centre and is skipped, so it
                    // gets no area and is not counted.
                    if (centre == null) continue;
                    // A shared point lies in the source's level; otherwise use the bot's own level.
                    class_3218 dimLevel = shared != null ? src.method_9225() : bot.method_51469();
                    if (dimLevel == null) continue;
                    // The dimension is stored as this id string; levelOf later matches areas by
                    // the same string form.
                    String dim = dimLevel.method_27983().method_29177().toString();
                    // The area stores the exact double position, while the preview key below uses
                    // only the block position.
                    WanderAreas.set(server, name, new WanderAreas.Area(dim, centre.field_1352, centre.field_1351, centre.field_1350, radius));
                    // Draw each distinct area once (team members sharing a point share the ring).
                    if (outlined.add(dim + String.valueOf(class_2338.method_49638(centre)))) {
                        WanderAreas.preview(dimLevel, centre, radius);
                    }
                    set++;
                }
                // set counts stored areas, so 0 means no bot received one.
                if (set == 0) {
                    src.method_9213(VexText.literal("[TellaRix] None of those bots are online to give an area to."));
                    return 0;
                }
                final int setCount = set;
                src.method_9226(() -> VexText.literal("[TellaRix] " + who + " will wander within \u00A7e" + radius + "\u00A7r blocks ("
                    + setCount + " bot(s)). The green ring shows the area; \u00A7e/tellarix wander <bot> stop\u00A7r ends it."), false);
                // The result is the number of bots given an area.
                return set;
            }
        }
    }

    /** The loaded level for a dimension id, or null, so a preview draws in the area's own world. */
    private static class_3218 levelOf(class_2168 src, String dim) {
        // A linear search over every loaded level, comparing the same id string form used when the
        // area was stored.
        for (class_3218 level : src.method_9211().method_3738()) {
            if (level.method_27983().method_29177().toString().equals(dim)) return level;
        }
        return null;
    }
}
