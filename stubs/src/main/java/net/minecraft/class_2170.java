// Stand-in for Minecraft's Commands: the dispatcher, its builders, the permission check, running a
// command line, and the few vanilla commands that the mod runs or that trying it needs.
package net.minecraft;

import java.util.Locale;
import java.util.function.Predicate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        dispatcher.register(method_9247("tp").requires(method_71774(2))
                .then(method_9244("location", class_2277.method_9737())
                        .executes(c -> teleport(c, c.getSource().method_9207(), class_2277.method_9736(c, "location"))))
                .then(method_9244("target", StringArgumentType.word())
                        .then(method_9244("location", class_2277.method_9737())
                                .executes(c -> teleport(c, player(c, StringArgumentType.getString(c, "target")), class_2277.method_9736(c, "location"))))));
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
    public static Predicate<class_2168> method_71774(int level) { return s -> s.method_9259(level); }

    public CommandDispatcher<class_2168> method_9249() { return dispatcher; }

    /** Runs a command line (a leading / is dropped); failures are told to the source. */
    public void method_44252(class_2168 source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    private static class_3222 player(CommandContext<class_2168> c, String name) throws CommandSyntaxException {
        if (name.equals("@s")) return c.getSource().method_9207();
        class_3222 p = c.getSource().method_9211().method_3760().method_14566(name);
        if (p == null) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(
                new com.mojang.brigadier.LiteralMessage("No entity was found")).create();
        return p;
    }

    private static int teleport(CommandContext<class_2168> c, class_3222 who, class_243 to) {
        who.method_48105(c.getSource().method_9225(), to.field_1352, to.field_1351, to.field_1350, who.method_36454(), who.method_36455());
        c.getSource().method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f",
                who.method_7334().name(), to.field_1352, to.field_1351, to.field_1350)), true);
        return 1;
    }

    /** Which kind of server the commands are registered for. */
    public enum class_5364 { field_25419, field_25420, field_25421 }
}
