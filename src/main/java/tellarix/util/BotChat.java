/*
 * Sends a chat line under the bot's name to every player on the server, built from the
 * chat.type.text key so it shows up like an ordinary player message.
 */
package tellarix.util;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Emits a chat line attributed to a bot, using the {@code chat.type.text} translation key and
 * broadcasting it to every player on the server.
 */
public final class BotChat {
    private BotChat() {}

    public static void say(MinecraftServer server, class_3222 bot, String message) {
        // The bot's name and the raw message fill the key's two arguments in that order.
        class_2561 line = class_2561.method_43469("chat.type.text",
                bot.method_5476(), class_2561.method_43470(message));
        server.method_3760().method_43514(line, false);
    }
}
