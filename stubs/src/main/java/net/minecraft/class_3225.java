// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode, breaking blocks over ticks
// (instantly in creative), using items and using items on blocks (placing block items).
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
     * Uses the item on a block (after Fabric's UseBlockCallback, which may claim the use): a flint and
     * steel lights TNT; a block item places its block in the clicked block, if that can be
     * replaced, else against the clicked face, when nothing solid is in the way; the block is told
     * it was placed and, outside creative, the stack shrinks.
     */
    public class_1269 method_14262(class_3222 player, class_1937 level, class_1799 stack, class_1268 hand, class_3965 hit) {
        class_1269 claimed = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (claimed != class_1269.field_5811) return claimed;
        if (mode == class_1934.field_9219) return class_1269.field_5811;
        class_2338 pos = hit.method_17777();
        if (stack.method_31574(class_1802.field_8884) && level.method_8320(pos).method_27852(class_2246.field_10375)
                && level instanceof class_3218 serverLevel) {
            // A flint and steel lights TNT: the block turns into lit TNT that knows who lit it.
            serverLevel.method_8650(pos, false);
            serverLevel.method_8649(new class_1541(level, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, player));
            return class_1269.field_5812;
        }
        if (!(stack.method_7909() instanceof class_1747 item)) return class_1269.field_5811;
        if (!level.method_8320(pos).method_45474()) pos = pos.method_10093(hit.method_17780());
        if (mode.method_8388() || !level.method_8320(pos).method_45474() || pos.method_10264() > level.method_31600()) return class_1269.field_5814;
        class_2680 state = item.method_7711().method_9564();
        class_238 cube = new class_238(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
        if (state.method_51366() && !level.method_8335(null, cube).isEmpty()) return class_1269.field_5814;
        if (!level.method_8501(pos, state)) return class_1269.field_5814;
        item.method_7711().method_9567(level, pos, state, player, stack);
        if (!player.method_68878()) stack.method_7934(1);
        return class_1269.field_5812;
    }
}
