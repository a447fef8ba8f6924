/*
 * The play handler of a bot: there is no client on the other end, so what the server sends to the
 * bot goes nowhere, while the packets the bot's action pack hands in are handled as a client's.
 */
package tellarix.fakeplayer.bot.connection;

import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.VexNetHandlerBase;

public class BotPlayerNetHandler extends VexNetHandlerBase {
    public BotPlayerNetHandler(MinecraftServer server, class_2535 connection, class_3222 player, class_8792 cookie) {
        super(server, connection, player, cookie);
    }
}
