/*
 * The bot argument of commands that may act on several bots: a bot's name (any case) or * for every
 * online bot. It reads one space-free word; runForEach turns it into canonical bot names, telling
 * the source when none match.
 */
package tellarix.command;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2168;
import net.minecraft.class_2172;
import net.minecraft.server.MinecraftServer;

import tellarix.bot.BotManager;
import tellarix.i18n.VexText;

public final class BotTargetArgument {
    /** The word for every online bot. */
    public static final String ALL = "*";

    private BotTargetArgument() {}

    public static ArgumentType<String> target() {
        return reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            return reader.getString().substring(start, reader.getCursor());
        };
    }

    public static final SuggestionProvider<class_2168> SUGGEST = (c, b) -> {
        List<String> names = BotManager.botNames();
        names.add(0, ALL);
        return class_2172.method_9265(names, b);
    };

    /** Calls each with every bot the argument names and returns how many; 0 after telling the source. */
    public static int runForEach(CommandContext<class_2168> ctx, String argName, Consumer<String> each) {
        String arg = ctx.getArgument(argName, String.class);
        MinecraftServer server = ctx.getSource().method_9211();
        List<String> names = new ArrayList<>();
        if (arg.equals(ALL)) {
            for (String bot : BotManager.botNames())
                if (BotManager.resolveTrackedBotPlayer(server, bot) != null) names.add(bot);
        } else {
            String bot = BotManager.resolveCanonicalBotName(arg);
            if (bot != null) names.add(bot);
        }
        if (names.isEmpty()) {
            ctx.getSource().method_9213(VexText.literal(arg.equals(ALL) ? "[TellaRix] No bots are online."
                    : "[TellaRix] No bot named '" + arg + "'."));
            return 0;
        }
        names.forEach(each);
        return names.size();
    }
}
