// Stand-in for Minecraft's Minecraft (the client): the one instance, its game folder, level, player,
// renderer, main render target, camera entity, integrated server, the open screen (sized like the
// main render target, in GUI pixels) and the tasks for the next frame.
package net.minecraft;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 implements Executor {
    private static class_310 instance;

    public final File field_1697;
    public class_638 field_1687;
    public class_746 field_1724;
    public final class_757 field_1773;
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    private final class_276 field_1689 = new class_6367("main", 854, 480, true);
    private class_1297 field_1719;
    private class_1132 server;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1076 languages = new class_1076();

    public class_310(File gameDir) {
        this.field_1697 = gameDir;
        this.field_1773 = new class_757(this);
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_276 method_1522() { return field_1689; }
    public class_1297 method_1560() { return field_1719; }
    public class_1132 method_1576() { return server; }
    /** The connection to the server: the local player's, null before joining. */
    public class_634 method_1562() { return field_1724 == null ? null : field_1724.field_3944; }
    /** Sets the integrated server (null when none runs). */
    public void setServer(class_1132 server) { this.server = server; }
    /** Whether an integrated server runs (a singleplayer world). */
    public boolean method_1496() { return server != null; }
    public class_1076 method_1526() { return languages; }

    /** The overlay over everything (such as the loading overlay); the stand-in shows none. */
    public class_4071 method_18506() { return null; }

    /** Shows a screen (null for none): the old one is told it was removed, the new one is initialised. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, field_1689.field_1482, field_1689.field_1481);
    }

    /** Queues a task for the client's next frame. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks; the host calls it each frame. */
    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /** One client tick: the level takes in the server's players, then the end-of-tick listeners run. */
    public void method_1574() {
        if (field_1687 != null && server != null) field_1687.mirror(server.method_3847(field_1687.method_27983()));
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One pass of the client's loop (the host runs one per server tick): tasks, a tick, then a frame. */
    public void frame() {
        runTasks();
        method_1574();
        field_1773.method_3192(ignoreFrozen -> 0f, field_1687 != null);
    }
}
