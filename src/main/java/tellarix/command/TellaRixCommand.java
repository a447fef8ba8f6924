/*
 * The /tellarix command tree: the root literal that every subcommand of the mod hangs under.
 */
package tellarix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.class_2168;
import net.minecraft.class_2170;

public final class TellaRixCommand {
    private TellaRixCommand() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("tellarix");
        dispatcher.register(root);
    }
}
