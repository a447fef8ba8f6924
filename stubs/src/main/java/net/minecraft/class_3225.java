// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode, breaking blocks over ticks
// (instantly in creative), using items and using items on blocks (placing block items; lighting
// TNT, fire and nether portals; eyes into end portal frames).
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;

public class class_3225 {
    protected final class_3222 field_14008;
    private class_1934 mode = class_1934.field_9215;
    private int ticks;
    /** The block being broken since destroyStart, and one whose finish came early and waits for its progress. */
    private class_2338 destroyPos, delayedPos;
    private int destroyStart, delayedStart;

    public class_3225(class_3222 player) { this.field_14008 = player; }

    public class_1934 method_14257() { return mode; }
    /** Changes the game mode and its abilities; false when it is already that mode. */
    public boolean method_14261(class_1934 mode) {
        if (mode == this.mode) return false;
        this.mode = mode;
        mode.method_8382(field_14008.method_31549());
        field_14008.method_7355();
        return true;
    }

    /** One tick: a block whose finish came before its progress reached 1 breaks once it has. */
    public void tick() {
        ticks++;
        class_1937 level = field_14008.method_51469();
        if (delayedPos != null) {
            class_2680 s = level.method_8320(delayedPos);
            if (s.method_26215()) delayedPos = null;
            else if (progress(s, delayedPos, delayedStart) >= 1) {
                level.method_8517(field_14008.method_5628(), delayedPos, -1);
                method_14266(delayedPos);
                delayedPos = null;
            }
        } else if (destroyPos != null) {
            class_2680 s = level.method_8320(destroyPos);
            if (s.method_26215()) {
                level.method_8517(field_14008.method_5628(), destroyPos, -1);
                destroyPos = null;
            } else level.method_8517(field_14008.method_5628(), destroyPos, (int) (progress(s, destroyPos, destroyStart) * 10));
        }
    }

    private float progress(class_2680 s, class_2338 pos, int start) {
        return s.method_26165(field_14008, field_14008.method_51469(), pos) * (ticks - start + 1);
    }

    /**
     * A player's block-breaking action on a block within reach and below the top: START begins
     * breaking (and breaks at once in creative or when one tick is enough), STOP finishes it when at
     * least 0.7 of the block is broken by then (otherwise it finishes in the tick the progress
     * reaches 1), ABORT gives up.
     */
    public void method_14263(class_2338 pos, class_2846.class_2847 action, class_2350 face, int maxY, int sequence) {
        class_3218 level = field_14008.method_51469();
        if (field_14008.method_33571().method_1025(class_243.method_24953(pos)) > 5.5 * 5.5 || pos.method_10264() > maxY) return;
        switch (action) {
            case field_12968 -> {
                if (!level.method_8505(field_14008, pos)) return;
                if (mode.method_8386()) {
                    method_14266(pos);
                    return;
                }
                if (field_14008.method_21701(level, pos, mode)) return;
                class_2680 s = level.method_8320(pos);
                if (s.method_26215()) return;
                s.method_26179(level, pos, field_14008);
                if (s.method_26165(field_14008, level, pos) >= 1) {
                    method_14266(pos);
                    return;
                }
                if (destroyPos != null) level.method_8517(field_14008.method_5628(), destroyPos, -1);
                destroyPos = pos;
                destroyStart = ticks;
            }
            case field_12973 -> {
                if (!pos.equals(destroyPos)) return;
                class_2680 s = level.method_8320(pos);
                if (!s.method_26215() && progress(s, pos, destroyStart) >= 0.7f) {
                    level.method_8517(field_14008.method_5628(), pos, -1);
                    method_14266(pos);
                } else if (!s.method_26215() && delayedPos == null) {
                    delayedPos = pos;
                    delayedStart = destroyStart;
                }
                destroyPos = null;
            }
            case field_12971 -> {
                if (destroyPos != null) level.method_8517(field_14008.method_5628(), destroyPos, -1);
                destroyPos = null;
            }
        }
    }

    /** Breaks a block as this player: it becomes air, and outside creative it drops unless it needs a tool. */
    public boolean method_14266(class_2338 pos) {
        class_3218 level = field_14008.method_51469();
        class_2680 s = level.method_8320(pos);
        if (s.method_26215() || field_14008.method_21701(level, pos, mode)) return false;
        return level.method_8651(pos, !mode.method_8386() && !s.needsTool(), field_14008);
    }

    /** Uses the item in the hand (spectators and items on cooldown do nothing). */
    public class_1269 method_14256(class_3222 player, class_1937 level, class_1799 stack, class_1268 hand) {
        class_1269 claimed = UseItemCallback.EVENT.invoker().interact(player, level, hand);
        if (claimed != class_1269.field_5811) return claimed;
        if (mode == class_1934.field_9219 || stack.method_7960() || player.method_7357().method_7904(stack)) return class_1269.field_5811;
        return stack.method_7913(level, player, hand);
    }

    /**
     * Uses the item on a block (after Fabric's UseBlockCallback, which may claim the use): lighters and
     * eyes do their work (light); a block item places its block in the clicked block, if that can be
     * replaced, else against the clicked face, when nothing solid is in the way; the block is told
     * it was placed and, outside creative, the stack shrinks.
     */
    public class_1269 method_14262(class_3222 player, class_1937 level, class_1799 stack, class_1268 hand, class_3965 hit) {
        class_1269 claimed = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (claimed != class_1269.field_5811) return claimed;
        class_1269 lit = mode == class_1934.field_9219 ? null : light(player, level, stack, hit);
        if (lit != null) return lit;
        if (mode == class_1934.field_9219 || !(stack.method_7909() instanceof class_1747 item)) return class_1269.field_5811;
        class_2338 pos = hit.method_17777();
        if (!level.method_8320(pos).method_45474()) pos = pos.method_10093(hit.method_17780());
        if (mode.method_8388() || !level.method_8320(pos).method_45474() || pos.method_10264() > level.method_31600()) return class_1269.field_5814;
        class_2680 state = item.method_7711().method_9564();
        class_238 cube = new class_238(pos);
        if (state.method_51366() && !level.method_8335(null, cube).isEmpty()) return class_1269.field_5814;
        if (!level.method_8501(pos, state)) return class_1269.field_5814;
        item.method_7711().method_9567(level, pos, state, player, stack);
        if (!player.method_68878()) stack.method_7934(1);
        return class_1269.field_5812;
    }

    /**
     * The lighters and the eye of ender on a block: flint and steel or a fire charge primes clicked
     * TNT (unless the player sneaks) or sets fire in front of the clicked face, and fire inside a
     * 4x5 obsidian frame lights it into a nether portal; an eye goes into an end portal frame and
     * the twelfth eye of a ring opens its end portal. Null for other items.
     */
    private class_1269 light(class_3222 player, class_1937 level, class_1799 stack, class_3965 hit) {
        class_2338 pos = hit.method_17777();
        class_2680 clicked = level.method_8320(pos);
        boolean charge = stack.method_31574(class_1802.field_8814);
        if (stack.method_31574(class_1802.field_8449)) {
            if (!clicked.method_27852(class_2246.field_10398) || clicked.method_11654(class_2333.field_10958)) return class_1269.field_5811;
            level.method_8501(pos, clicked.method_11657(class_2333.field_10958, true));
            if (!player.method_68878()) stack.method_7934(1);
            openEndPortal(level, pos);
            return class_1269.field_5812;
        }
        if (!charge && !stack.method_31574(class_1802.field_8884)) return null;
        if (clicked.method_27852(class_2246.field_10375) && !player.method_5715()) {
            level.method_8650(pos, false);
            player.method_51469().method_8649(new class_1541(level, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, player));
        } else {
            class_2338 at = pos.method_10093(hit.method_17780());
            if (!level.method_8320(at).method_26215()) return class_1269.field_5814;
            level.method_8501(at, class_2246.field_10036.method_9564());
            lightPortal(level, at);
        }
        if (charge && !player.method_68878()) stack.method_7934(1);
        return class_1269.field_5812;
    }

    /** Fire in the inside of a 4x5 obsidian frame (corners optional) turns that inside into portal. */
    private static void lightPortal(class_1937 level, class_2338 fire) {
        for (class_2350.class_2351 axis : new class_2350.class_2351[] {class_2350.class_2351.field_11048, class_2350.class_2351.field_11051}) {
            int ax = axis == class_2350.class_2351.field_11048 ? 1 : 0, az = 1 - ax;
            for (int w = 1; w <= 2; w++) {
                for (int h = 1; h <= 3; h++) {
                    class_2338 base = fire.method_10069(-w * ax, -h, -w * az);
                    boolean frame = true;
                    for (int dw = 0; dw <= 3 && frame; dw++) {
                        for (int dy = 0; dy <= 4 && frame; dy++) {
                            class_2680 s = level.method_8320(base.method_10069(dw * ax, dy, dw * az));
                            boolean corner = (dw == 0 || dw == 3) && (dy == 0 || dy == 4);
                            boolean inside = dw > 0 && dw < 3 && dy > 0 && dy < 4;
                            if (inside) frame = s.method_26215() || s.method_27852(class_2246.field_10036);
                            else if (!corner) frame = s.method_27852(class_2246.field_10540);
                        }
                    }
                    if (!frame) continue;
                    class_2680 portal = class_1937.portal(axis);
                    for (int dw = 1; dw <= 2; dw++)
                        for (int dy = 1; dy <= 3; dy++) level.method_8501(base.method_10069(dw * ax, dy, dw * az), portal);
                    return;
                }
            }
        }
    }

    /** When every frame of a 5x5 ring (corners left out) around the filled one has an eye, its middle 3x3 becomes end portal. */
    private static void openEndPortal(class_1937 level, class_2338 filled) {
        int[][] ring = new int[12][];
        for (int i = 0; i < 3; i++) {
            ring[i] = new int[] {i - 1, -2};
            ring[i + 3] = new int[] {i - 1, 2};
            ring[i + 6] = new int[] {-2, i - 1};
            ring[i + 9] = new int[] {2, i - 1};
        }
        for (int[] r : ring) {
            class_2338 mid = filled.method_10069(-r[0], 0, -r[1]);
            boolean full = true;
            for (int[] q : ring) {
                class_2680 s = level.method_8320(mid.method_10069(q[0], 0, q[1]));
                full &= s.method_27852(class_2246.field_10398) && s.method_11654(class_2333.field_10958);
            }
            if (!full) continue;
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) level.method_8501(mid.method_10069(dx, 0, dz), class_2246.field_10027.method_9564());
            return;
        }
    }
}
