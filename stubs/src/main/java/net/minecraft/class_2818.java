// Stand-in for Minecraft's LevelChunk: a loaded chunk (every stand-in chunk is), with its block
// entities and its 16-high sections.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public class class_2818 extends class_2791 {
    public class_2818(class_1937 level, int x, int z) { super(level, x, z); }

    /** The fluid in a block: water in water blocks, else none. */
    public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }

    public Map<class_2338, class_2586> method_12214() { return level.blockEntitiesIn(x, z); }

    /** The sections from the bottom of the level up. */
    public class_2826[] method_12006() {
        Map<Integer, Set<class_2680>> states = level.statesIn(x, z);
        class_2826[] out = new class_2826[states.size()];
        for (int i = 0; i < out.length; i++) out[i] = new class_2826(level, x, level.method_31607() + (i << 4), z, states.get(i));
        return out;
    }
}
