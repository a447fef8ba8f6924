/*
 * The mod's main entrypoint: keeps the logger and the running server, and joins each part of the
 * mod to the loader through the Platform.
 */
package tellarix;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tellarix.bot.BotManager;
import tellarix.command.TellaRixCommand;
import tellarix.march.Bodyguard;
import tellarix.march.DimensionTravel;
import tellarix.march.TeamMarch;
import tellarix.march.TeamMine;
import tellarix.march.TeamRaid;
import tellarix.march.TeamVolley;
import tellarix.net.SettingsClick;
import tellarix.net.SettingsNet;
import tellarix.net.SettingsTypes;
import tellarix.platform.FabricInternals;
import tellarix.platform.FabricPlatform;
import tellarix.platform.Internals;
import tellarix.platform.Platform;
import tellarix.wander.WanderAreas;

public final class TellaRix implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("TellaRix");

    /** The running server; set while it starts, cleared when it stops. */
    public static MinecraftServer SERVER;

    /** The loader's services, for the parts of the mod that ask for them later (the POV command). */
    public static Platform PLATFORM;

    @Override
    public void onInitialize() {
        Internals.install(new FabricInternals());
        SettingsTypes.register();
        ServerPlayNetworking.registerGlobalReceiver(SettingsClick.TYPE,
                (payload, context) -> SettingsNet.click(context.player(), payload));
        Platform platform = PLATFORM = new FabricPlatform();
        platform.onServerStarting(server -> {
            SERVER = server;
            SettingsPersistence.load(server);
        });
        platform.onEndServerTick(BotManager::serverTick);
        platform.onServerStopping(server -> {
            BotManager.clear();
            SERVER = null;
        });
        platform.registerCommands(TellaRixCommand::register);
        platform.onEndServerTick(TeamMarch::serverTick);
        platform.onServerStopping(server -> {
            TeamMarch.clear();
            Bodyguard.clear();
            WanderAreas.clearAll();
        });
        platform.onEndServerTick(TeamRaid::serverTick);
        platform.onEndServerTick(TeamMine::serverTick);
        platform.onEndServerTick(DimensionTravel::serverTick);
        platform.onEndServerTick(TeamVolley::serverTick);
        platform.onServerStopping(server -> {
            TeamRaid.clear();
            TeamMine.clear();
        });
        LOGGER.info("[TellaRix] {} initialised on {}", platform.modVersion(), platform.loaderName());
    }
}
