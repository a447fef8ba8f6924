/*
 * Supplies two daemon single-thread executors for bot work that runs off the calling thread, plus
 * a Slot gate that a caller polls each tick to run a per-entity job on a staggered cadence.
 * Because they are daemons, the worker threads do not keep the JVM alive at shutdown.
 */
package tellarix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_1297;

/**
 * Single-thread daemon executors for lower-priority bot work, plus a per-entity cadence gate.
 */
public final class BrainLanes {
    private BrainLanes() {}

    public static final int MEDIUM = 4;
    public static final int LOW = 10;

    private static ExecutorService worker(String name, int priority) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            thread.setPriority(priority);
            return thread;
        });
    }

    public static final ExecutorService MEDIUM_THREAD = worker("TellaRix-Medium", MEDIUM);

    public static final ExecutorService LOW_THREAD = worker("TellaRix-Low", Thread.MIN_PRIORITY);

    /** Guarantees a slot runs at least once around every {@code period} ticks. */
    public static final class Slot {
        /**
         * Starts far in the past, so the first due call is outside the cadence window and runs at
         * once.
         */
        private long at = -1000000L;

        public boolean due(class_1297 entity, int period) {
            long tick = entity.method_73183().method_8510();
            // Hard guard: at most one run per tick.
            if (tick == at) {
                return false;
            }
            // Within twice the period of the last run, only phase-aligned ticks pass. For example,
            // with period 20, last run 100 and entity id 7, tick 113 passes because 120 mod 20 is
            // 0. From tick 140 on, any tick runs.
            if (tick - at < 2L * period) {
                // Cadence window: gate on a period phase offset by the entity id so
                // entities don't all fire on the same tick.
                if (Math.floorMod(tick + entity.method_5628(), period) != 0) {
                    return false;
                }
            }
            at = tick;
            return true;
        }
    }
}
