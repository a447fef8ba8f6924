/*
 * Plans a boat route across water between two points and answers position queries along it. plan
 * samples a window of terrain around both ends and marks water columns at the start's surface
 * level. It computes each water cell's clearance with a breadth-first flood from land, runs
 * Dijkstra from the water cell nearest the start, and picks a goal beside a bank where the route
 * can land. The cell path is then string-pulled into a polyline at the start height. The
 * constructor precomputes cumulative leg lengths, which pointAt, yawAt and closestS share to map
 * between arc length and position, while openAt reads the clearance grid kept from planning.
 */
package tellarix.march;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3486;

/**
 * A water route, planned from the terrain around the start and the destination.
 *
 * The planner reads the ground up front: which cells are open water, how much
 * clearance each has, and the bank next to the water where the route can end.
 * A shortest-path search finds a path that keeps to the water, the path is
 * string-pulled down to a few long legs, and the result is a polyline that can
 * be queried by arc length.
 *
 * Coordinates are absolute block columns.
 */
final class WaterRoute {
    /** How far past the start/end the sampled window extends (blocks). */
    private static final int PAD = 96;
    /** Hard cap on the window side (blocks), so a long leg stays bounded. */
    private static final int MAX_SIDE = 448;
    /** Clearance a string-pulled leg keeps to, at most. */
    private static final int LEG_CLEAR = 2;
    /** How many cells ahead string-pulling tries to reach in one leg. */
    private static final int PULL_AHEAD = 64;

    /** String-pulled polyline, start first. */
    final List<class_243> pts;

    /** Cumulative distance from the start to each waypoint. */
    private final double[] cum;

    /** Total route length, launch to dock. */
    final double length;
    /** Where to land and walk the last stretch, or null if no bank was found. */
    final class_243 shore;
    /** Grid origin (absolute block column) for the point queries below. */
    private final int x0;
    private final int z0;
    /**
     * Grid width in cells; every per-cell array is row-major with index z * w + x, and a zero
     * width together with a null clear marks a straight route.
     */
    private final int w;
    private final int h;
    /** Per-cell water clearance (0 = not water); null for a straight route. */
    private final byte[] clear;

    /**
     * Sample real terrain around the start and find a water route.
     *
     * @return the route, or a straight leg if no usable water is found.
     */
    static WaterRoute plan(class_3218 level, class_243 from, class_243 target) {
        // Flooring rather than casting keeps negative coordinates in the right block: -0.5 becomes
        // column -1, not 0.
        int sx = (int) Math.floor(from.field_1352);
        int sz = (int) Math.floor(from.field_1350);
        int ex = (int) Math.floor(target.field_1352);
        int ez = (int) Math.floor(target.field_1350);

        // The window spans both ends plus PAD on every side, so before capping each side is at
        // least 2 * PAD + 1 = 193 cells.
        int x0 = Math.min(sx, ex) - PAD;
        int x1 = Math.max(sx, ex) + PAD;
        int z0 = Math.min(sz, ez) - PAD;
        int z1 = Math.max(sz, ez) + PAD;

        // When the window would grow past the cap, keep it anchored around the
        // start, extending towards the destination.
        if (x1 - x0 + 1 > MAX_SIDE) {
            // Example: sx = 0 and ex = 1000 give x0 = -96 and x1 = 351, which is 448 cells with
            // the start 96 in from the west edge; with ex west of sx, x1 lands at sx + 96 instead,
            // and the destination may then lie outside the grid.
            x0 = sx <= ex ? sx - PAD : sx - MAX_SIDE + PAD + 1;
            x1 = x0 + MAX_SIDE - 1;
        }
        if (z1 - z0 + 1 > MAX_SIDE) {
            z0 = sz <= ez ? sz - PAD : sz - MAX_SIDE + PAD + 1;
            z1 = z0 + MAX_SIDE - 1;
        }

        int w = x1 - x0 + 1;
        int h = z1 - z0 + 1;
        // At the cap this is 448 * 448 = 200704 cells, the size of each array allocated below.
        int n = w * h;
        // Reference surface height taken at the start column; water cells and banks are both
        // judged against it.
        int surf = level.method_8624(class_2902.class_2903.field_13197, sx, sz);

        byte[] clear = new byte[n]; // 0 not water, else water clearance 1..8
        int[] top = new int[n]; // first open block above the ground (bank height)
        var mp = new class_2338.class_2339();
        for (int z = 0; z < h; z++) {
            for (int x = 0; x < w; x++) {
                int wx = x0 + x;
                int wz = z0 + z;
                int i = z * w + x;
                // Unloaded columns keep clearance 0 and a MIN_VALUE top, which the bank search
                // skips, so they act as land that can never be landed on.
                if (!level.method_8393(wx >> 4, wz >> 4)) { // never read an unloaded chunk
                    top[i] = Integer.MIN_VALUE;
                    continue;
                }
                int t = level.method_8624(class_2902.class_2903.field_13197, wx, wz);
                top[i] = t;
                // Only water at the starting surface level (within one block)
                // counts; pockets above or below it are ignored.
                if (Math.abs(t - surf) > 1) {
                    continue;
                }
                // The block just below the reported top is tested for water; a hit marks the cell
                // as water with a provisional clearance of 1.
                if (level.method_8316(mp.method_10103(wx, t - 1, wz)).method_15767(class_3486.field_15517)) {
                    clear[i] = 1;
                }
            }
        }

        // Clearance = distance in cells to the nearest non-water cell, with
        // water on the window edge counting as one away; capped at 8.
        ArrayDeque<Integer> q = new ArrayDeque<>();
        // Multi-source breadth-first search: land seeds at 0 and edge water at 1, so each water
        // cell ends with its 4-connected step distance to the nearest land, while 127 means not
        // yet reached.
        byte[] d = new byte[n];
        Arrays.fill(d, (byte) 127);
        for (int i = 0; i < n; i++) {
            int x = i % w;
            int z = i / w;
            if (clear[i] == 0) {
                d[i] = 0;
                q.add(i);
            } else if (x == 0 || z == 0 || x == w - 1 || z == h - 1) {
                d[i] = 1;
                q.add(i);
            }
        }
        while (!q.isEmpty()) {
            int i = q.poll();
            int x = i % w;
            int z = i / w;
            // Cells at 8 do not expand, so deep interior water stays at 127 and is clamped to 8
            // below.
            if (d[i] >= 8) continue;
            int[] nb = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, z > 0 ? i - w : -1, z < h - 1 ? i + w : -1};
            for (int j : nb) {
                // Relaxing instead of marking cells visited matters because land seeds (0) and
                // edge seeds (1) are queued in index order, not by distance, so a cell may first
                // get a larger value and be lowered later.
                if (j >= 0 && d[j] > d[i] + 1) {
                    d[j] = (byte) (d[i] + 1);
                    q.add(j);
                }
            }
        }
        // Store the clamped clearance (1..8) on every water cell.
        for (int i = 0; i < n; i++) {
            if (clear[i] != 0) clear[i] = (byte) Math.max(1, Math.min(8, d[i]));
        }

        // Start at the nearest water cell: the start column itself may be land.
        int start = nearestWater(clear, w, h, sx - x0, sz - z0);
        // No water within that range means there is no water route at all.
        if (start < 0) return straight(from, target);

        // Dijkstra over water cells: step cost is the distance scaled by a
        // penalty that grows as clearance shrinks, so the route keeps to the
        // wide channel instead of the thin band at the banks.
        double[] cost = new double[n];
        Arrays.fill(cost, Double.MAX_VALUE);
        int[] parent = new int[n];
        Arrays.fill(parent, -1);
        // Entries are {cost, cell}; stale entries are skipped when polled instead of being removed
        // when a cheaper path is found.
        PriorityQueue<double[]> pq = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
        cost[start] = 0;
        pq.add(new double[]{0, start});
        while (!pq.isEmpty()) {
            double[] cur = pq.poll();
            int i = (int) cur[1];
            if (cur[0] > cost[i]) continue;
            int x = i % w;
            int z = i / w;
            for (int dz = -1; dz <= 1; dz++) {
                for (int dx = -1; dx <= 1; dx++) {
                    if (dx == 0 && dz == 0) continue;
                    int nx = x + dx;
                    int nz = z + dz;
                    if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                    int j = nz * w + nx;
                    if (clear[j] == 0) continue;
                    // A diagonal step needs both orthogonal neighbours to be water, so the path
                    // never cuts a land corner.
                    if (dx != 0 && dz != 0 && (clear[z * w + nx] == 0 || clear[nz * w + x] == 0)) continue;
                    // Cost uses the entered cell's clearance: a diagonal into clearance-1 water
                    // costs 1.4142 * 4.0 = 5.66, against 1.4142 in open water.
                    double c = cur[0] + (dx != 0 && dz != 0 ? 1.4142 : 1.0) * penalty(clear[j]);
                    if (c < cost[j]) {
                        cost[j] = c;
                        parent[j] = i;
                        pq.add(new double[]{c, j});
                    }
                }
            }
        }

        // End at a reachable water cell next to a usable bank, close to the
        // destination; failing that, at the reachable water cell nearest it.
        int goal = -1;
        int land = -1;
        double best = Double.MAX_VALUE;
        int fallback = -1;
        double fbBest = Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            // Only water cells that Dijkstra reached are candidates; a cost still at MAX_VALUE
            // means unreachable.
            if (clear[i] == 0 || cost[i] == Double.MAX_VALUE) continue;
            int x = i % w;
            int z = i / w;
            // Distance in blocks from the cell centre to the destination.
            double dd = Math.hypot(x0 + x + 0.5 - target.field_1352, z0 + z + 0.5 - target.field_1350);
            if (dd < fbBest) {
                fbBest = dd;
                fallback = i;
            }
            // A reachable water cell backing onto dry ground is a bank we can
            // land on. Score it by distance to the destination plus a small
            // share of the path cost, so the route does not wander.
            int[] nb = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, z > 0 ? i - w : -1, z < h - 1 ? i + w : -1};
            for (int j : nb) {
                if (j < 0 || clear[j] != 0) continue;
                if (top[j] == Integer.MIN_VALUE) continue;
                // Only bank level with the water surface or one block above counts.
                if (top[j] < surf || top[j] > surf + 1) continue;
                // Example: a cell 10 blocks away with cost 40 scores 12 and loses to one 11 blocks
                // away with cost 10, which scores 11.5.
                double sc = dd + 0.05 * cost[i];
                if (sc < best) {
                    best = sc;
                    goal = i;
                    land = j;
                }
            }
        }
        // With no landable bank, the route ends at the reachable water nearest the destination and
        // shore stays null.
        if (goal < 0) goal = fallback;
        if (goal < 0) return straight(from, target);

        // Reconstruct, then string-pull: drop every cell the segment between
        // two kept cells could have followed, so the route is a few long,
        // straight legs rather than cell-by-cell jitter.
        List<Integer> cells = new ArrayList<>();
        // Walks parent links back from the goal; the start has parent -1, which ends the loop.
        for (int i = goal; i >= 0; i = parent[i]) cells.add(i);
        Collections.reverse(cells);

        double y = from.field_1351; // the whole polyline keeps the start height
        List<class_243> pts = new ArrayList<>();
        // The start point is kept as is, never snapped onto the cell grid.
        pts.add(new class_243(from.field_1352, y, from.field_1350));
        for (int i = 0; i < cells.size() - 1; ) {
            // Tries the farthest cell up to PULL_AHEAD ahead and then backs off one at a time; the
            // adjacent cell (j = i + 1) is accepted without testing, so the loop always advances.
            int j = Math.min(cells.size() - 1, i + PULL_AHEAD);
            while (j > i + 1 && !open(clear, w, h, cells.get(i), cells.get(j))) j--;
            int c = cells.get(j);
            // Waypoints after the start are cell centres converted back to absolute coordinates.
            pts.add(new class_243(c % w + x0 + 0.5, y, z0 + c / w + 0.5));
            i = j;
        }
        // Only happens when the path is a single cell, i.e. the start water cell is also the goal;
        // the extra point keeps the route at least two points long.
        if (pts.size() == 1) pts.add(new class_243(goal % w + x0 + 0.5, y, goal / w + z0 + 0.5));

        // The shore point's height is the bank's top value, not the route height.
        class_243 shore = land < 0 ? null : new class_243(land % w + x0 + 0.5, top[land], z0 + land / w + 0.5);
        return new WaterRoute(pts, shore, x0, z0, w, h, clear);
    }

    private WaterRoute(List<class_243> pts, class_243 shore, int x0, int z0, int w, int h, byte[] clear) {
        this.pts = pts;
        this.shore = shore;
        this.x0 = x0;
        this.z0 = z0;
        this.w = w;
        this.h = h;
        this.clear = clear;
        // cum[0] stays 0 and each entry adds the horizontal length of the leg ending there, so
        // length equals the last entry.
        cum = new double[pts.size()];
        for (int i = 1; i < pts.size(); i++) cum[i] = cum[i - 1] + horiz(pts.get(i - 1), pts.get(i));
        length = cum[cum.length - 1];
    }

    /** A single straight leg, for when there is no water to follow. */
    static WaterRoute straight(class_243 from, class_243 dest) {
        // The end point takes the start's height; an empty grid with a null clear makes openAt
        // always return true.
        return new WaterRoute(List.of(from, new class_243(dest.field_1352, from.field_1351, dest.field_1350)), null, 0, 0, 0, 0, null);
    }

    private static double penalty(int clear) {
        // Multiplier by clearance: 1 gives 4.0, 2 gives 2.0, 3 gives 1.3, and 4 or more gives 1.0.
        return clear >= 4 ? 1.0 : clear == 3 ? 1.3 : clear == 2 ? 2.0 : 4.0;
    }

    /**
     * Water cell with the most clearance on the nearest ring around (x, z) that
     * holds any water, searching up to 10 cells out; -1 if there is none.
     */
    private static int nearestWater(byte[] clear, int w, int h, int x, int z) {
        for (int r = 0; r <= 10; r++) {
            int best = -1;
            int bestC = 0;
            for (int dz = -r; dz <= r; dz++) {
                for (int dx = -r; dx <= r; dx++) {
                    // Only the square ring at Chebyshev distance r is scanned, since earlier rings
                    // covered the inner cells; ties keep the first cell found in row order.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int nx = x + dx, nz = z + dz;
                    if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                    int c = clear[nz * w + nx];
                    if (c > bestC) {
                        bestC = c;
                        best = nz * w + nx;
                    }
                }
            }
            if (best >= 0) return best;
        }
        return -1;
    }

    /** True if the straight line between two cells clears enough water. */
    private static boolean open(byte[] clear, int w, int h, int a, int b) {
        // The required clearance never exceeds that of either endpoint, so a leg between
        // clearance-1 cells needs only water, while legs between wider cells need clearance 2.
        int need = Math.min(LEG_CLEAR, Math.min(clear[a], clear[b]));
        double ax = a % w + 0.5, az = a / w + 0.5;
        double bx = b % w + 0.5, bz = b / w + 0.5;
        // Samples every 0.4 cells along the segment: cells 10 apart give 25 steps and 24 interior
        // samples, and the endpoints themselves are not resampled.
        int steps = Math.max(1, (int) Math.ceil(Math.hypot(bx - ax, bz - az) / 0.4));
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            int x = (int) Math.floor(ax + (bx - ax) * t);
            int z = (int) Math.floor(az + (bz - az) * t);
            if (x < 0 || z < 0 || x >= w || z >= h || clear[z * w + x] < need) return false;
        }
        return true;
    }

    /** True if the cell at a world point has at least the given clearance. */
    boolean openAt(double x, double z, int need) {
        if (clear == null) return true;
        // Maps a world point to its grid cell; points outside the sampled window count as blocked.
        int gx = (int) Math.floor(x) - x0;
        int gz = (int) Math.floor(z) - z0;
        if (gx < 0 || gz < 0 || gx >= w || gz >= h) return false;
        return clear[gz * w + gx] >= need;
    }

    /** Point on the polyline at arc length s. */
    class_243 pointAt(double s) {
        if (s <= 0) return pts.get(0);
        if (s >= length) return pts.get(pts.size() - 1);
        // A linear scan finds the first waypoint whose cumulative length reaches s, and the point
        // is interpolated on the leg ending there.
        int i = 1;
        while (i < cum.length - 1 && cum[i] < s) i++;
        class_243 a = pts.get(i - 1);
        class_243 b = pts.get(i);
        double seg = cum[i] - cum[i - 1];
        // A zero-length leg would divide by zero, so its end point is returned instead.
        double t = seg < 1e-6 ? 1 : (s - cum[i - 1]) / seg;
        // Height is taken from the leg start; every waypoint already shares the start height.
        return new class_243(a.field_1352 + (b.field_1352 - a.field_1352) * t, a.field_1351, a.field_1350 + (b.field_1350 - a.field_1350) * t);
    }

    /** Heading along the route at arc length s; falls back to the last leg when degenerate. */
    float yawAt(double s) {
        // Heading is measured over a window from 1 block behind s to 2 ahead, clamped to the
        // route, so it turns smoothly at waypoints.
        class_243 a = pointAt(Math.max(0, s - 1));
        class_243 b = pointAt(Math.min(length, s + 2));
        double dx = b.field_1352 - a.field_1352;
        double dz = b.field_1350 - a.field_1350;
        // Only a near-zero-length route collapses the window; then the last leg's direction is
        // used.
        if (dx * dx + dz * dz < 1e-6) {
            a = pts.get(Math.max(0, pts.size() - 2));
            b = pts.get(pts.size() - 1);
            dx = b.field_1352 - a.field_1352;
            dz = b.field_1350 - a.field_1350;
        }
        // Zero yaw points along +z, and a leg heading +x gives -90 degrees.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    /** Arc length of the closest point on the route to p (horizontal only). */
    double closestS(class_243 p) {
        double bestS = 0;
        double bestD = Double.MAX_VALUE;
        for (int i = 1; i < pts.size(); i++) {
            class_243 a = pts.get(i - 1);
            class_243 b = pts.get(i);
            double ex = b.field_1352 - a.field_1352;
            double ez = b.field_1350 - a.field_1350;
            double l2 = ex * ex + ez * ez;
            // The projection parameter is clamped to [0, 1], so the foot point stays on the leg; a
            // zero-length leg uses its start.
            double t = l2 < 1e-9 ? 0 : Math.max(0, Math.min(1, ((p.field_1352 - a.field_1352) * ex + (p.field_1350 - a.field_1350) * ez) / l2));
            double qx = a.field_1352 + ex * t - p.field_1352;
            double qz = a.field_1350 + ez * t - p.field_1350;
            double dd = qx * qx + qz * qz;
            // The strict comparison keeps the earlier leg when two are equally close, e.g. at a
            // shared waypoint.
            if (dd < bestD) {
                bestD = dd;
                bestS = cum[i - 1] + t * Math.sqrt(l2);
            }
        }
        return bestS;
    }

    /**
     * Ignores height, matching the route's purely horizontal measures.
     */
    private static double horiz(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352;
        double dz = a.field_1350 - b.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }
}
