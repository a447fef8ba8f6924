// Stand-in for Minecraft's MinecraftServer: three levels, the player list, the commands, operator
// names, queued tasks and the tick that fires Fabric's END_SERVER_TICK.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3242;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

/**
 * Holds three levels built in the constructor, queued tasks and a tick counter; tick runs the
 * queued tasks, advances the counter, ticks each level and then fires Fabric's END_SERVER_TICK.
 */
public class MinecraftServer implements Executor {
    private final Map<class_5321<class_1937>, class_3218> levels = new LinkedHashMap<>();
    private final class_3324 playerList = new class_3324(this);
    private class_2170 commands;
    private final Set<String> ops;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private boolean running = true;
    private final class_2989 advancements = new class_2989();
    private final class_3242 connection = new class_3242();
    private final class_5455 registries = new class_5455();

    public MinecraftServer(Set<String> ops) {
        this.ops = ops;
        for (class_5321<class_1937> key : java.util.List.of(class_1937.field_25179, class_1937.field_25180, class_1937.field_25181))
            levels.put(key, new class_3218(this, key));
    }

    /** Builds the command tree; the host fires Fabric's registration callback on it. */
    public void setCommands(class_2170 commands) { this.commands = commands; }

    public class_3324 method_3760() { return playerList; }
    public class_2170 method_3734() { return commands; }
    public class_3218 method_30002() { return levels.get(class_1937.field_25179); }
    public class_3218 method_3847(class_5321<class_1937> key) { return levels.get(key); }
    public Iterable<class_3218> method_3738() { return levels.values(); }
    public int method_3780() { return tickCount; }
    public class_2989 method_3851() { return advancements; }
    public class_5455 method_30611() { return registries; }
    public class_3242 method_3787() { return connection; }
    public boolean method_3806() { return running; }
    public void stopRunning() { running = false; }
    /** The operator level of a profile: 4 for the server's operators, else 0. */
    public int method_3835(GameProfile profile) { return ops.contains(profile.name()) ? 4 : 0; }

    @Override public void execute(Runnable task) { tasks.add(task); }

    /** One server tick: queued tasks, every level's entities, then END_SERVER_TICK. */
    public void tick() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        tickCount++;
        for (class_3218 level : levels.values()) level.tick();
        // Unlike the real server, this stub never fires START_SERVER_TICK, so only end-of-tick
        // listeners run.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
