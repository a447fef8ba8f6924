// Stand-in for Minecraft's ChunkMap: the level's chunk holders (made on demand, all loaded), its
// distance manager and its tracked entities by id.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

public class class_3898 {
    private final class_1937 level;
    private final class_3204 distanceManager = new class_3204();
    private final Long2ObjectMap<class_3193> holders = new Long2ObjectOpenHashMap<>();
    private final Int2ObjectMap<class_3208> field_18242 = new Int2ObjectOpenHashMap<>();

    public class_3898(class_1937 level) { this.level = level; }

    public class_3204 method_17263() { return distanceManager; }

    /** The holder of a chunk, by its packed key (x in the low 32 bits, z in the high). */
    protected class_3193 method_17216(long key) {
        return holders.computeIfAbsent(key, k -> new class_3193(new class_2818(level, (int) k, (int) (k >> 32))));
    }

    void track(class_1297 e) { field_18242.put(e.method_5628(), new class_3208(e)); }
    void untrack(class_1297 e) { field_18242.remove(e.method_5628()); }

    /** An entity the chunk map sends to the players that see it. */
    public class class_3208 {
        final class_1297 entity;

        class_3208(class_1297 entity) { this.entity = entity; }
    }
}
