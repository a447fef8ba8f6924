// Stand-in for Minecraft's LevelChunkSection: 16x16x16 blocks of a chunk, read through the level,
// knowing which states it holds.
package net.minecraft;

import java.util.Set;
import java.util.function.Predicate;

public class class_2826 {
    private final class_1937 level;
    private final int x0, y0, z0;
    private final Set<class_2680> states;

    class_2826(class_1937 level, int chunkX, int minY, int chunkZ, Set<class_2680> states) {
        this.level = level;
        this.x0 = chunkX << 4;
        this.y0 = minY;
        this.z0 = chunkZ << 4;
        this.states = states;
    }

    public boolean method_38292() { return states.stream().allMatch(class_2680::method_26215); }
    /** Whether any block of the section may be in a state the test accepts. */
    public boolean method_19523(Predicate<class_2680> test) { return states.stream().anyMatch(test); }
    public class_2680 method_12254(int x, int y, int z) { return level.method_8320(new class_2338(x0 + x, y0 + y, z0 + z)); }
}
