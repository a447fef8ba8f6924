// Stand-in for Minecraft's BlockState: the one state of a block, answering what the block is, its
// collision and how fast a player breaks it.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    /** This state's property values, and every state of the block by its values (one object each). */
    private final Map<class_2769<?>, Object> values;
    private final Map<Map<class_2769<?>, Object>, class_2680> states;

    class_2680(class_2248 block) {
        this(block, Map.of(), new HashMap<>());
        states.put(values, this);
    }
    private class_2680(class_2248 block, Map<class_2769<?>, Object> values, Map<Map<class_2769<?>, Object>, class_2680> states) {
        this.block = block;
        this.values = values;
        this.states = states;
    }

    /** The state of the same block with the property set to the value. */
    public <T> class_2680 method_11657(class_2769<T> property, T value) {
        Map<class_2769<?>, Object> next = new HashMap<>(values);
        next.put(property, value);
        return states.computeIfAbsent(Map.copyOf(next), v -> new class_2680(block, v, states));
    }

    public class_2248 method_26204() { return block; }
    public boolean method_27852(class_2248 b) { return block == b; }
    public boolean method_26215() { return block.kind == class_2248.Kind.AIR; }
    /** Blocks motion: a full solid cube. */
    public boolean method_51366() { return block.kind == class_2248.Kind.SOLID; }
    /** Has an outline a player's aim stops at (solid and passable blocks). */
    public boolean hasOutline() { return block.kind == class_2248.Kind.SOLID || block.kind == class_2248.Kind.PASSABLE; }
    /** The collision shape: a full block for solid blocks, else empty. */
    public class_265 method_26220(class_1922 level, class_2338 pos) { return method_51366() ? class_259.method_1077() : class_259.method_1073(); }
    /** The fluid in the block: water for water, else none. */
    public class_3610 method_26227() { return (isFluid() ? class_3612.field_15910 : class_3612.field_15906).method_15785(); }
    public boolean isFluid() { return block.kind == class_2248.Kind.FLUID; }
    /** Can be replaced by placing a block into it. */
    public boolean method_45474() { return block.kind == class_2248.Kind.AIR || block.kind == class_2248.Kind.FLUID || block.kind == class_2248.Kind.FIRE; }
    /** Destroy time; negative for unbreakable blocks. */
    public float method_26214(class_1922 level, class_2338 pos) { return block.hardness; }
    public boolean needsTool() { return block.needsTool; }
    /** The colour the block shows on maps. */
    public class_3620 method_26205(class_1922 level, class_2338 pos) { return class_3620.of(block); }
    public boolean method_28498(class_2769<?> property) { return values.containsKey(property); }
    @SuppressWarnings("unchecked")
    public <T> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) values.get(property);
    }
    /** The outline: a full block for solid and passable blocks. */
    public class_265 method_26218(class_1922 level, class_2338 pos) { return hasOutline() ? class_259.method_1077() : class_259.method_1073(); }
    public boolean method_26206(class_1922 level, class_2338 pos, class_2350 face) { return method_51366(); }
    public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(block.id()); }
    /** Light given off: no stand-in block glows. */
    public int method_26213() { return 0; }
    /** Whether it catches fire. */
    public boolean method_50011() { return block.flammable; }

    /** A player starts hitting the block; no stand-in block reacts. */
    public void method_26179(class_1937 level, class_2338 pos, class_1657 player) { }

    /**
     * The share of the block a player breaks per tick, bare-handed: 1 / hardness / 30, or / 100 for
     * blocks that need a tool; five times slower off the ground or in water. 0 for unbreakable
     * blocks, 1 (instant) for blocks of no hardness.
     */
    public float method_26165(class_1657 player, class_1922 level, class_2338 pos) {
        float h = block.hardness;
        if (h < 0) return 0;
        if (h == 0) return 1;
        float speed = 1;
        if (!player.method_24828() || player.method_5799()) speed /= 5;
        return speed / h / (block.needsTool ? 100 : 30);
    }

    @Override public String toString() { return values.isEmpty() ? block.id() : block.id() + values; }
}
