/*
 * What other mods may ask of TellaRix: the bots that run, and taking one out.
 */
package tellarix.api;

import net.minecraft.server.MinecraftServer;

import tellarix.bot.BotManager;

public final class TellaRixApi {
    private TellaRixApi() {}

    /** The names of the bots the mod tracks. */
    public static Iterable<String> listBots() { return BotManager.botNames(); }

    /** Removes a bot; false when there is none of that name. */
    public static boolean despawnBot(MinecraftServer server, String name) {
        return BotManager.despawn(server, name);
    }
}
