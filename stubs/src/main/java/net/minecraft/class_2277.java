// Stand-in for Minecraft's Vec3Argument: "x y z", each absolute or relative (~) to the source.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2277 implements ArgumentType<class_2267> {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));

    public static class_2277 method_9737() { return new class_2277(); }

    public static class_243 method_9736(CommandContext<class_2168> ctx, String name) {
        return ctx.getArgument(name, class_2267.class).method_9302(ctx.getSource());
    }

    /**
     * Takes only absolute and ~ coordinates; the game also parses ^ local coordinates, measured
     * from where the source faces.
     */
    @Override public class_2267 parse(StringReader reader) throws CommandSyntaxException {
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw INCOMPLETE.createWithContext(reader);
                reader.skip();
            }
            if (!reader.canRead()) throw INCOMPLETE.createWithContext(reader);
            if (reader.peek() == '~') {
                rel[i] = true;
                reader.skip();
                v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            } else {
                int start = reader.getCursor();
                v[i] = reader.readDouble();
                // Whole x and z numbers mean the block's centre, as in the game.
                if (i != 1 && !reader.getString().substring(start, reader.getCursor()).contains(".")) v[i] += 0.5;
            }
        }
        return src -> {
            class_243 p = src.method_9222();
            return new class_243(v[0] + (rel[0] ? p.field_1352 : 0), v[1] + (rel[1] ? p.field_1351 : 0), v[2] + (rel[2] ? p.field_1350 : 0));
        };
    }
}
