/*
 * Runs a per-instance state machine that lands an axe hit on a target and follows with a mace hit,
 * spread over the ticks of the chosen variant. The caller invokes tick once per game tick with the
 * current hotbar slots. tick starts a sequence when allowed, and advance carries it forward once
 * pendingTick is reached. HOLD tells the caller to skip its other actions, and a missing target or
 * mace, a target change or a lapse returns the machine to rest through reset.
 */
package tellarix.util;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

import tellarix.EffectiveSettings;
import tellarix.compat.McCompat;
import tellarix.settings.TechniqueConfig;

/**
 * Axe-then-mace slam state machine with three cadences:
 * <ul>
 *   <li>{@link TechniqueConfig.StunSlamVariant#LEGACY_1TICK} — axe hit and mace hit, both synced
 *       attacks, in the same tick.</li>
 *   <li>{@link TechniqueConfig.StunSlamVariant#OPTIMAL} — axe hit and mace selected in the same
 *       tick, mace hit on the next tick.</li>
 *   <li>Otherwise — axe hit, mace selected two ticks later, mace hit one tick after that.</li>
 * </ul>
 * The mace hit only fires while the bot is airborne with a fall distance above 1.5.
 */
public final class StunSlam {

    /** Outcome of one {@link #tick} call. */
    public enum Result {
        /** The caller should do nothing else this tick. */
        HOLD,
        /** The mace hit was fired. */
        SMASHED,
        /** No slam this tick; the caller proceeds normally. */
        PLAIN,
    }

    /** Sequence step: 0 idle, 1 after the axe hit, 2 after the mace swap. */
    private int step = 0;
    /**
     * The world tick at which the next step may run; -1 at rest.
     */
    private long pendingTick = -1L;
    /**
     * The entity id of the target the running sequence started on; a different id resets the
     * sequence.
     */
    private int targetId = -1;

    /** Ticks past the pending tick after which a running sequence is dropped. */
    private static final int STALE_TICKS = 2;

    /**
     * Ticks the slam state machine.
     *
     * @param axeSlot hotbar slot of the axe, or {@code -1} if none.
     * @param maceSlot hotbar slot of the mace, or {@code -1} if none.
     * @param variant which cadence to use.
     * @param trigger whether a new sequence may be started.
     */
    public Result tick(class_3222 bot, class_1309 target,
                       int axeSlot, int maceSlot,
                       TechniqueConfig.StunSlamVariant variant, boolean trigger,
                       EffectiveSettings effs) {
        // With no living target or no mace there is nothing to continue, so any running sequence
        // is dropped.
        if (target == null || !target.method_5805() || maceSlot < 0) {
            reset();
            return Result.PLAIN;
        }
        long now = bot.method_51469().method_8510();

        // A running sequence is dropped on a target change or when it went stale.
        if (step > 0 && (target.method_5628() != targetId || now > pendingTick + STALE_TICKS)) {
            // For example, a sequence with pendingTick 102 is still continued at tick 104 but
            // dropped at 105.
            reset();
        }
        if (step > 0) {
            // Before the pending tick, the caller is told to wait rather than act.
            if (now < pendingTick) return Result.HOLD;                           // mid-cadence, wait it out
            return advance(bot, target, axeSlot, maceSlot, variant);
        }

        // Outside a sequence, start one if allowed.
        if (!trigger || axeSlot < 0) return Result.PLAIN;
        // A new sequence starts only when the target's method_6039 check passes.
        if (!target.method_6039()) return Result.PLAIN;
        // A target still invulnerable for more than 10 ticks makes the caller hold instead of
        // attacking normally.
        if (McCompat.invulnerableTime(target) > 10) return Result.HOLD;
        // The chance roll decides between starting a sequence now and a plain tick.
        if (!effs.rollStunSlamChanceOnly()) return Result.PLAIN;
        if (variant == TechniqueConfig.StunSlamVariant.LEGACY_1TICK) {
            // Axe and mace, synced, same tick.
            SwapEngine.syncedAttack(bot, axeSlot, target);
            SwapEngine.syncedAttack(bot, maceSlot, target);
            // The single-tick variant keeps no state between ticks.
            reset();
            return Result.SMASHED;
        }

        // The other variants hit with the axe now and continue on a later tick.
        SwapEngine.syncedAttack(bot, axeSlot, target);
        // Recorded so a later tick can tell whether the target changed.
        targetId = target.method_5628();
        if (variant == TechniqueConfig.StunSlamVariant.OPTIMAL) {
            // Select the mace right away; the mace hit fires on the next tick.
            InventoryUtils.select(bot.method_31548(), maceSlot);
            step = 1; pendingTick = now + 1;
        } else {
            // Default cadence: axe at tick 100, mace swap at 102, mace hit at 103.
            step = 1; pendingTick = now + 2; // mace swap two ticks later
        }
        return Result.HOLD;
    }

    /** Continues a running sequence once its pending tick is reached. */
    private Result advance(class_3222 bot, class_1309 target,
                           int axeSlot, int maceSlot,
                           TechniqueConfig.StunSlamVariant variant) {
        long now = bot.method_51469().method_8510();
        if (variant == TechniqueConfig.StunSlamVariant.OPTIMAL) {
            // The mace is already selected; hit if airborne and falling.
            reset();
            // The sequence is already reset, so a failed fall check ends it as PLAIN with the mace
            // still selected.
            if (bot.method_24828() || bot.field_6017 <= 1.5D) return Result.PLAIN;
            SwapEngine.syncedAttack(bot, maceSlot, target);
            return Result.SMASHED;
        }
        switch (step) {
            case 1 -> {
                // Step 1: swap to the mace and sync it; hit on the next tick.
                InventoryUtils.select(bot.method_31548(), maceSlot);
                EquipmentSync.syncNow(bot);
                // The swap is synced here, one tick before the mace hit.
                step = 2; pendingTick = now + 1;
                return Result.HOLD;
            }
            default -> {
                // Step 2: hit with the mace if airborne and falling.
                reset();
                if (bot.method_24828() || bot.field_6017 <= 1.5D) return Result.PLAIN;
                SwapEngine.syncedAttack(bot, maceSlot, target);
                return Result.SMASHED;
            }
        }
    }

    /** True while a sequence is in progress. */
    public boolean isRunning() { return step > 0; }

    /** Forces the state machine back to rest. */
    public void reset() {
        // Puts every field back to its rest value; step 0 makes isRunning false.
        step = 0; pendingTick = -1; targetId = -1;
    }

}
