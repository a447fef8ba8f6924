// Stand-in for Minecraft's Level: its dimension key, whether it is the client's copy, and its blocks:
// a fixed flat world (overworld: grass at y 63 over dirt and stone, a sea of water at x 100..200,
// z -50..50 from y 56 to 63; nether: netherrack up to y 63; end: end stone up to y 63) with the
// blocks set since kept in a sparse map; heightmaps, block traces and entity searches over it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 = key("overworld");
    public static final class_5321<class_1937> field_25180 = key("the_nether");
    public static final class_5321<class_1937> field_25181 = key("the_end");

    private final class_5321<class_1937> dimension;
    private final boolean client;
    private final Map<class_2338, class_2680> changed = new HashMap<>();
    /** The block entities of the blocks that have one (chests), by position. */
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    /** Game time in ticks. */
    protected long time;

    protected class_1937(class_5321<class_1937> dimension, boolean client) { this.dimension = dimension; this.client = client; }

    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(null, class_2960.method_60655("minecraft", path));
    }

    public class_5321<class_1937> method_27983() { return dimension; }
    /** The lowest and the highest (inclusive) block y. */
    public int method_31607() { return dimension == field_25179 ? -64 : 0; }
    public int method_31600() { return dimension == field_25179 ? 319 : 255; }
    public long method_8510() { return time; }

    // ---- blocks ----
    /** The flat world's block at a position, before any change. */
    private class_2680 terrain(int x, int y, int z) {
        if (y > 63) return class_2246.field_10124.method_9564();
        if (dimension == field_25180) return class_2246.field_10515.method_9564();
        if (dimension == field_25181) return class_2246.field_10471.method_9564();
        if (y == method_31607()) return class_2246.field_9987.method_9564();
        if (x >= 100 && x <= 200 && z >= -50 && z <= 50 && y >= 56) return class_2246.field_10382.method_9564();
        return (y == 63 ? class_2246.field_10219 : y >= 60 ? class_2246.field_10566 : class_2246.field_10340).method_9564();
    }

    @Override public class_2680 method_8320(class_2338 pos) {
        int y = pos.method_10264();
        if (y < method_31607() || y > method_31600()) return class_2246.field_10243.method_9564();
        class_2680 s = changed.get(pos);
        return s != null ? s : terrain(pos.method_10263(), y, pos.method_10260());
    }
    public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }
    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }
    /** Sets a block; false outside the height range or when it is already that block. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        int y = pos.method_10264();
        if (y < method_31607() || y > method_31600() || method_8320(pos) == state) return false;
        if (terrain(pos.method_10263(), y, pos.method_10260()) == state) changed.remove(pos);
        else changed.put(pos.method_10062(), state);
        blockEntities.remove(pos);
        if (state.method_27852(class_2246.field_10034)) blockEntities.put(pos.method_10062(), new class_2595(pos.method_10062()));
        return true;
    }
    /** The block entity at a position, or null. */
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }
    /** The chunk at chunk coordinates (every chunk is loaded). */
    public class_2818 method_8497(int cx, int cz) { return new class_2818(this, cx, cz); }
    /** The registries of the level's server. */
    public class_5455 method_30349() { return method_8503().method_30611(); }
    public boolean method_8650(class_2338 pos, boolean moving) { return method_8652(pos, class_2246.field_10124.method_9564(), 3); }
    /** Breaks a block into air; with drop, its item (when there is one) falls out as an item entity. */
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) {
        class_2680 s = method_8320(pos);
        if (s.method_26215() || s.isFluid() || !method_8650(pos, false)) return false;
        if (drop && this instanceof class_3218 level)
            class_7923.field_41178.method_17966(class_2960.method_60654(s.method_26204().id())).ifPresent(item -> level.method_8649(
                    new class_1542(this, pos.method_10263() + 0.5, pos.method_10264() + 0.25, pos.method_10260() + 0.5, item.method_7854())));
        return true;
    }
    /** A block event for the block at a position (type 1 with the number of lid openers for a chest). */
    public void method_8427(class_2338 pos, class_2248 block, int type, int data) {
        class_2586 be = method_8321(pos);
        if (be != null && method_8320(pos).method_27852(block)) be.method_11004(type, data);
    }
    /** Plays a sound at a block; the stand-in has no one to hear it. */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 source, float volume, float pitch) { }

    /** The block entities of a chunk, by position. */
    Map<class_2338, class_2586> blockEntitiesIn(int chunkX, int chunkZ) {
        Map<class_2338, class_2586> out = new LinkedHashMap<>();
        for (class_2586 be : blockEntities.values()) {
            class_2338 p = be.method_11016();
            if (p.method_10263() >> 4 == chunkX && p.method_10260() >> 4 == chunkZ) out.put(p, be);
        }
        return out;
    }

    /** The states found in each 16-high section of a chunk (by section index from the bottom): the flat world's and the changed blocks'. */
    Map<Integer, Set<class_2680>> statesIn(int chunkX, int chunkZ) {
        Map<Integer, Set<class_2680>> out = new HashMap<>();
        int x0 = chunkX << 4, z0 = chunkZ << 4;
        // Two columns tell the flat world's states: a corner, and the point nearest the sea.
        int sx = Math.max(x0, Math.min(x0 + 15, 150)), sz = Math.max(z0, Math.min(z0 + 15, 0));
        for (int y = method_31607(); y <= method_31600(); y++) {
            Set<class_2680> in = out.computeIfAbsent((y - method_31607()) >> 4, k -> new HashSet<>());
            in.add(terrain(x0, y, z0));
            in.add(terrain(sx, y, sz));
        }
        for (Map.Entry<class_2338, class_2680> e : changed.entrySet()) {
            class_2338 p = e.getKey();
            if (p.method_10263() >> 4 == chunkX && p.method_10260() >> 4 == chunkZ) out.get((p.method_10264() - method_31607()) >> 4).add(e.getValue());
        }
        return out;
    }

    /**
     * Where a portal carries an entity that comes out near x, z: the bottom of the nearest nether
     * portal within the radius, else of one built there: a 4x5 obsidian frame along x set into the
     * ground, its inside lit.
     */
    class_243 portalNear(int x, int z, int radius) {
        class_2338 best = null;
        for (Map.Entry<class_2338, class_2680> e : changed.entrySet()) {
            if (!e.getValue().method_27852(class_2246.field_10316)) continue;
            class_2338 p = e.getKey();
            double d = Math.hypot(p.method_10263() - x, p.method_10260() - z);
            if (d <= radius && (best == null || d < Math.hypot(best.method_10263() - x, best.method_10260() - z)
                    || d == Math.hypot(best.method_10263() - x, best.method_10260() - z) && p.method_10264() < best.method_10264())) best = p;
        }
        if (best == null) {
            int g = method_8624(class_2902.class_2903.field_13203, x, z);
            class_2680 portal = portal(class_2350.class_2351.field_11048);
            for (int dw = 0; dw < 4; dw++)
                for (int dy = 0; dy < 5; dy++)
                    method_8652(new class_2338(x - 1 + dw, g - 1 + dy, z),
                            dw == 0 || dw == 3 || dy == 0 || dy == 4 ? class_2246.field_10540.method_9564() : portal, 3);
            best = new class_2338(x, g, z);
        }
        while (method_8320(best.method_10074()).method_27852(class_2246.field_10316)) best = best.method_10074();
        return class_243.method_24955(best);
    }

    /** A nether portal block along the axis. */
    static class_2680 portal(class_2350.class_2351 axis) { return class_2246.field_10316.method_9564().method_11657(class_2741.field_12529, axis); }

    /** Shows a block's crack stage 0-9; any other stage takes it away. Nothing is drawn, so nothing keeps them. */
    public void method_8517(int breakerId, class_2338 pos, int stage) { }
    /** The y above a column's highest block that counts for the heightmap type (the bottom y for none). */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        for (int y = method_31600(); y >= method_31607(); y--)
            if (type.counts(method_8320(new class_2338(x, y, z)))) return y + 1;
        return method_31607();
    }
    /** Whether the chunk at chunk coordinates is loaded: the stand-in's every chunk is. */
    public boolean method_8393(int chunkX, int chunkZ) { return true; }
    /** Whether the box is clear of solid blocks. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        for (class_2338 p : class_2338.method_10097(class_2338.method_49637(box.field_1323, box.field_1322, box.field_1321),
                new class_2338((int) Math.ceil(box.field_1320) - 1, (int) Math.ceil(box.field_1325) - 1, (int) Math.ceil(box.field_1324) - 1)))
            if (method_8320(p).method_51366()) return false;
        return true;
    }
    /** Whether a player may change the block there; the stand-in has no spawn protection or border. */
    public boolean method_8505(class_1657 player, class_2338 pos) { return true; }

    /**
     * The first block the segment passes into whose shape the context stops at (checking the start
     * block too), with the point and face where it enters; a miss at the segment's end otherwise.
     */
    public class_3965 method_17742(class_3959 c) {
        class_243 a = c.method_17750(), b = c.method_17747();
        double[] p = {a.field_1352, a.field_1351, a.field_1350}, d = {b.field_1352 - p[0], b.field_1351 - p[1], b.field_1350 - p[2]};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], delta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(p[i]);
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            delta[i] = step[i] == 0 ? Double.MAX_VALUE : Math.abs(1 / d[i]);
            next[i] = step[i] == 0 ? Double.MAX_VALUE : (step[i] > 0 ? cell[i] + 1 - p[i] : p[i] - cell[i]) * delta[i];
        }
        class_2350[][] faces = {{class_2350.field_11034, class_2350.field_11039}, {class_2350.field_11036, class_2350.field_11033},
                {class_2350.field_11035, class_2350.field_11043}};
        int axis = Math.abs(d[0]) >= Math.abs(d[1]) && Math.abs(d[0]) >= Math.abs(d[2]) ? 0 : Math.abs(d[1]) >= Math.abs(d[2]) ? 1 : 2;
        double t = 0;
        while (t <= 1) {
            class_2338 pos = new class_2338(cell[0], cell[1], cell[2]);
            if (c.stops(method_8320(pos))) {
                class_2350 face = faces[axis][step[axis] > 0 ? 1 : 0];
                return new class_3965(new class_243(p[0] + d[0] * t, p[1] + d[1] * t, p[2] + d[2] * t), face, pos, false);
            }
            axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            t = next[axis];
            cell[axis] += step[axis];
            next[axis] += delta[axis];
        }
        return class_3965.method_17778(b, faces[axis][step[axis] > 0 ? 1 : 0], class_2338.method_49638(b));
    }

    // ---- entities ----
    /** The level's entities; a client's copy keeps none here. */
    public List<class_1297> entities() { return List.of(); }
    /** Entities other than the given one whose boxes meet the box. */
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities()) if (e != except && !e.method_31481() && e.method_5829().method_994(box)) out.add(e);
        return out;
    }
    /** Entities of the class whose boxes meet the box and that pass the test. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities())
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box) && test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    /** Those of them that pass the test. */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> test) {
        List<class_1297> out = method_8335(except, box);
        out.removeIf(e -> !test.test(e));
        return out;
    }
    /** The shapes of the entities near the box that the entity collides with. */
    public List<class_265> method_20743(class_1297 entity, class_238 box) {
        List<class_265> out = new ArrayList<>();
        for (class_1297 e : method_8335(entity, box.method_1014(1.0E-7)))
            if (entity == null || entity.method_30949(e)) out.add(class_259.method_1078(e.method_5829()));
        return out;
    }
    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) { return method_8390(type, box, e -> true); }
    public boolean method_8608() { return client; }
    /** Plays a sound at a point; the stand-in has no one to hear it. */
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 source, float volume, float pitch) { }
    /** Sends an entity's event (a status byte) to clients; the stand-in has none. */
    public void method_8421(class_1297 entity, byte event) { }
    public abstract MinecraftServer method_8503();
    /** The difficulty: the stand-in server always plays on normal. */
    public class_1267 method_8407() { return class_1267.field_5802; }
}
