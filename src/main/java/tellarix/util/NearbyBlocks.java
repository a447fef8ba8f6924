/*
 * Reads block and fluid states from one level and remembers the last two chunks it touched, so
 * repeated reads near one spot skip the level's chunk lookup. chunk is the only path to chunk
 * data; it keeps chunkA as the most recent entry and chunkB as the one before. The cache is plain
 * per-instance state with no locking.
 */
package tellarix.util;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_4076;

import tellarix.compat.VexBounds;

/**
 * A block and fluid reader that caches the two most recently used chunks.
 */
public final class NearbyBlocks {
    private final class_1937 level;
    /**
     * chunkA is the most recently used chunk and chunkB the one before it; each pairs with its
     * coordinates below.
     */
    private class_2818 chunkA;
    private class_2818 chunkB;
    private int ax;
    private int az;
    private int bx;
    private int bz;

    public NearbyBlocks(class_1937 level) { this.level = level; }

    /** The level this reader reads. */
    public class_1937 level() { return level; }

    /** The block state at {@code pos}; out-of-bounds positions read as a fixed default state. */
    public class_2680 state(class_2338 pos) {
        // Bounds are checked first, so chunk is never asked for a position outside the level.
        if (!VexBounds.inBounds(level, pos)) return class_2246.field_10243.method_9564();
        return chunk(pos).method_8320(pos);
    }

    /** The fluid at {@code pos}; out-of-bounds positions read as a fixed default fluid state. */
    public class_3610 fluid(class_2338 pos) {
        if (!VexBounds.inBounds(level, pos)) return class_3612.field_15906.method_15785();
        return chunk(pos).method_8316(pos);
    }

    /** Whether the collision shape at {@code pos} is non-empty. */
    public boolean solid(class_2338 pos) {
        return !state(pos).method_26220(level, pos).method_1110();
    }

    /** The chunk containing {@code pos}, served from the two-entry cache when possible. */
    private class_2818 chunk(class_2338 pos) {
        // These chunk coordinates serve as the cache key.
        int cx = class_4076.method_18675(pos.method_10263());
        int cz = class_4076.method_18675(pos.method_10260());
        // The null checks matter because ax, az, bx and bz start at 0 and would otherwise match
        // chunk 0,0 before anything is cached.
        if (chunkA != null && cx == ax && cz == az) return chunkA;
        if (chunkB != null && cx == bx && cz == bz) {
            // A hit on B swaps the two entries so B becomes the most recent.
            class_2818 t = chunkB; chunkB = chunkA; bx = ax; bz = az;
            chunkA = t; ax = cx; az = cz;
            return t;
        }
        class_2818 c = level.method_8497(cx, cz);
        // On a miss, A is demoted and the old B is evicted. With A at 0,0 and B at 1,0, reading
        // 2,0 leaves A at 2,0 and B at 0,0.
        chunkB = chunkA; bx = ax; bz = az;
        chunkA = c; ax = cx; az = cz;
        return c;
    }
}
