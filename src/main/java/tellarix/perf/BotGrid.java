/*
 * Sorts a level's bot players into block columns once per game tick, so that a push lookup scans
 * only the nearby cells instead of every entity. Whether the grid is used follows NearbyOthers: it
 * is built only while that class reports the level crowded, and pushable returns null otherwise.
 * The rebuild happens on the first of() call in a new tick; between rebuilds, moved keeps each
 * bot's cell current through the gridCell and gridTick fields stored on the bot.
 */
package tellarix.perf;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1301;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_3218;

import tellarix.fakeplayer.bot.BotPlayer;

/**
 * A per-tick grid of the fake players in a level, one block per cell, for push lookups.
 *
 * <p>Rebuilt on the first lookup of each tick, and only used while {@link NearbyOthers} finds the
 * level crowded; otherwise {@link #pushable} returns {@code null} and the caller keeps vanilla's walk.
 * Humans and other entities are kept as plain lists and checked one by one.
 *
 * <p>The vertical axis is ignored by the grid; each candidate's box is still tested against the
 * mover's box.
 */
public final class BotGrid {

    private BotGrid() {}

    private static final class Grid {
        /**
         * MIN_VALUE never equals a real game time, so the first lookup always builds the grid.
         */
        long tick = Long.MIN_VALUE;
        boolean usable;
        final Long2ObjectOpenHashMap<ArrayList<BotPlayer>> cells = new Long2ObjectOpenHashMap<>();
        final ArrayList<ArrayList<BotPlayer>> spare = new ArrayList<>();
        final ArrayList<class_1657> humans = new ArrayList<>();
    }

    /**
     * Weak keys let a level's grid be dropped once the level object is no longer referenced
     * elsewhere.
     */
    private static final Map<class_1937, Grid> BY_LEVEL = new WeakHashMap<>();

    private static long key(int x, int z) {
        // The mask stops a negative z from sign-extending over x's bits: key(1, -1) is
        // 0x1FFFFFFFF, which differs from key(0, -1), 0xFFFFFFFF.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private static Grid of(class_3218 level) {
        Grid grid = BY_LEVEL.computeIfAbsent(level, l -> new Grid());
        long now = level.method_8510();
        if (grid.tick != now) {
            grid.tick = now;
            // Emptied cell lists are kept for reuse.
            for (ArrayList<BotPlayer> cell : grid.cells.values()) {
                cell.clear();
                grid.spare.add(cell);
            }
            grid.cells.clear();
            grid.humans.clear();
            grid.usable = NearbyOthers.crowded(level);
            if (grid.usable) {
                for (class_1657 player : level.method_18456()) {
                    if (player instanceof BotPlayer bot) {
                        // The cell and tick are stored on the bot so that moved can find the bot's
                        // list without searching.
                        bot.gridCell = key(floor(bot.method_23317()), floor(bot.method_23321()));
                        bot.gridTick = now;
                        cell(grid, bot.gridCell).add(bot);
                    } else {
                        grid.humans.add(player);
                    }
                }
            }
        }
        return grid;
    }

    private static ArrayList<BotPlayer> cell(Grid grid, long key) {
        ArrayList<BotPlayer> cell = grid.cells.get(key);
        if (cell == null) {
            cell = grid.spare.isEmpty() ? new ArrayList<>(4) : grid.spare.remove(grid.spare.size() - 1);
            grid.cells.put(key, cell);
        }
        return cell;
    }

    private static int floor(double v) {
        int i = (int) v;
        // A cast truncates toward zero, so negative values are moved down: -0.5 casts to 0 and
        // returns -1, while 2.7 returns 2.
        return v < i ? i - 1 : i;
    }

    /** Moves a bot to its new cell in this tick's grid, if the grid is current and in use. Only
     *  repositions; rebuilding is left to the next tick's first lookup. */
    public static void moved(BotPlayer bot) {
        Grid grid = BY_LEVEL.get(bot.method_51469());
        // A gridTick that differs from the grid's tick means the bot was not indexed in this
        // build, so there is no list to move it from.
        if (grid == null || !grid.usable || bot.gridTick != grid.tick) return;
        long key = key(floor(bot.method_23317()), floor(bot.method_23321()));
        if (key == bot.gridCell) return;
        ArrayList<BotPlayer> old = grid.cells.get(bot.gridCell);
        if (old != null) old.remove(bot);
        bot.gridCell = key;
        cell(grid, key).add(bot);
    }

    /** Entities whose box overlaps {@code box} and that can push {@code self}, found via the grid, or
     *  {@code null} when this level should keep vanilla's walk: too few players, or too many other
     *  entities. */
    public static List<class_1297> pushable(class_3218 level, class_1297 self, class_238 box) {
        Grid grid = of(level);
        if (!grid.usable) return null;
        List<class_1297> others = NearbyOthers.list(level);
        if (others == null) return null;
        Predicate<class_1297> pushes = class_1301.method_5911(self);
        List<class_1297> out = new ArrayList<>(8);
        // A bot is filed by the block holding its position, so the scan widens the box by just
        // over a block on each side; minX 10.3 and maxX 10.9 scan columns 9 to 11. The box test
        // still decides.
        int x0 = floor(box.field_1323 - 1.01);
        int x1 = floor(box.field_1320 + 1.01);
        int z0 = floor(box.field_1321 - 1.01);
        int z1 = floor(box.field_1324 + 1.01);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                ArrayList<BotPlayer> cell = grid.cells.get(key(x, z));
                if (cell == null) continue;
                for (int i = 0, n = cell.size(); i < n; i++) {
                    BotPlayer b = cell.get(i);
                    if (b != self && !b.method_31481()
                            && b.method_5829().method_994(box) && pushes.test(b)) out.add(b);
                }
            }
        }
        // Non-bot players, then the non-player entities from NearbyOthers, are tested one by one
        // with the same checks, so bots come first in the result.
        for (int i = 0, n = grid.humans.size(); i < n; i++) {
            class_1657 player = grid.humans.get(i);
            if (player != self && !player.method_31481()
                    && player.method_5829().method_994(box) && pushes.test(player)) out.add(player);
        }
        for (int i = 0, n = others.size(); i < n; i++) {
            class_1297 e = others.get(i);
            if (e != self && !e.method_31481()
                    && e.method_5829().method_994(box) && pushes.test(e)) out.add(e);
        }
        return out;
    }
}
