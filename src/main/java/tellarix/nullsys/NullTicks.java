/*
 * Delayed work of the null system, run on the server thread: later queues a task for a number of
 * ticks ahead and serverTick, run at the end of every server tick, runs the tasks that are due. A
 * task may queue more tasks; they wait at least until the next tick. clear forgets the queue when
 * the server stops.
 */
package tellarix.nullsys;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;

public final class NullTicks {
    private record Task(MinecraftServer server, int due, Runnable work) {}

    /** Queued tasks; later and serverTick both lock it. */
    private static final List<Task> TASKS = new ArrayList<>();

    private NullTicks() {}

    /** Runs the task on the server thread after the given number of ticks (at least one). */
    public static void later(MinecraftServer server, int ticks, Runnable task) {
        synchronized (TASKS) {
            TASKS.add(new Task(server, server.method_3780() + Math.max(1, ticks), task));
        }
    }

    /** Runs the tasks that are due; each failure is logged and the rest go on. */
    public static void serverTick(MinecraftServer server) {
        List<Task> due = new ArrayList<>();
        synchronized (TASKS) {
            TASKS.removeIf(t -> t.server() == server && t.due() <= server.method_3780() && due.add(t));
        }
        for (Task t : due) {
            try {
                t.work().run();
            } catch (Throwable x) {
                TellaRix.LOGGER.error("[TellaRix] delayed null task failed", x);
            }
        }
    }

    /** Forgets every queued task. */
    public static void clear() {
        synchronized (TASKS) {
            TASKS.clear();
        }
    }
}
