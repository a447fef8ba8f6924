// Stand-in for Minecraft's Minecraft (the client): the one instance, its game folder, level, player,
// renderer, main render target, camera entity, integrated server and the tasks for the next frame.
package net.minecraft;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    public final File field_1697;
    public class_638 field_1687;
    public class_746 field_1724;
    public final class_757 field_1773;
    public final class_327 field_1772 = new class_327();
    private final class_276 field_1689 = new class_6367("main", 854, 480, true);
    private class_1297 field_1719;
    private class_1132 server;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(File gameDir) {
        this.field_1697 = gameDir;
        this.field_1773 = new class_757(this);
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_276 method_1522() { return field_1689; }
    public class_1297 method_1560() { return field_1719; }
    public class_1132 method_1576() { return server; }
    /** Sets the integrated server (null when none runs). */
    public void setServer(class_1132 server) { this.server = server; }

    /** Queues a task for the client's next frame. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks; the host calls it each frame. */
    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }
}
