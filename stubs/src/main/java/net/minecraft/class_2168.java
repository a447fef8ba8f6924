// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission.
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.LiteralMessage;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final class_2165 output;
    private final class_243 pos;
    private final class_3218 level;
    private final int permission;
    private final String name;
    private final MinecraftServer server;
    private final class_1297 entity;
    private final boolean silent;

    public class_2168(class_2165 output, class_243 pos, class_3218 level, int permission, String name,
                      MinecraftServer server, class_1297 entity, boolean silent) {
        this.output = output; this.pos = pos; this.level = level; this.permission = permission;
        this.name = name; this.server = server; this.entity = entity; this.silent = silent;
    }

    public MinecraftServer method_9211() { return server; }
    public class_3218 method_9225() { return level; }
    public class_243 method_9222() { return pos; }
    public class_1297 method_9228() { return entity; }
    public String method_9214() { return name; }
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw NOT_PLAYER.create();
    }
    public boolean method_9259(int level) { return permission >= level; }

    public class_2168 method_36321(class_2165 out) { return new class_2168(out, pos, level, permission, name, server, entity, silent); }
    public class_2168 method_9208(class_243 p) { return new class_2168(output, p, level, permission, name, server, entity, silent); }
    public class_2168 method_9206(int p) { return new class_2168(output, pos, level, p, name, server, entity, silent); }
    public class_2168 method_9217() { return new class_2168(output, pos, level, permission, name, server, entity, true); }

    /**
     * broadcastToOps is ignored here; in Minecraft a true value also sends the message to other
     * operators and to the server log.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        if (!silent && output.method_9200()) output.method_43496(message.get());
    }
    /**
     * The error is sent uncolored here, while Minecraft shows it in red.
     */
    public void method_9213(class_2561 message) {
        if (!silent && output.method_9202()) output.method_43496(message);
    }
}
