/*
 * The mod's main entrypoint: keeps the logger and the running server, and joins each part of the
 * mod to the loader through the Platform.
 */
package tellarix;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tellarix.bot.BotManager;
import tellarix.command.TellaRixCommand;
import tellarix.march.BoatConvoy;
import tellarix.march.Bodyguard;
import tellarix.march.DimensionTravel;
import tellarix.march.GhastAirlift;
import tellarix.march.GhastFlak;
import tellarix.march.HorseRide;
import tellarix.march.TeamMarch;
import tellarix.march.TeamMine;
import tellarix.march.TeamRaid;
import tellarix.march.TeamVolley;
import tellarix.net.PanelAction;
import tellarix.net.PanelNet;
import tellarix.net.SettingsClick;
import tellarix.net.SettingsNet;
import tellarix.net.SettingsTypes;
import tellarix.nullsys.NullRods;
import tellarix.nullsys.NullTicks;
import tellarix.nullsys.TotemOfNull;
import tellarix.perf.NearbyOthers;
import tellarix.platform.FabricInternals;
import tellarix.platform.FabricPlatform;
import tellarix.platform.Internals;
import tellarix.platform.Platform;
import tellarix.wander.WanderAreas;
import tellarix.util.ExplosionRules;

/**
 * Fabric calls onInitialize once at load. It registers network receivers and server hooks. The
 * static SERVER and PLATFORM fields are how other parts reach the running server and the loader's
 * services.
 */
public final class TellaRix implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("TellaRix");

    /** The running server; set while it starts, cleared when it stops. */
    public static MinecraftServer SERVER;

    /** The loader's services, for the parts of the mod that ask for them later (the POV command). */
    public static Platform PLATFORM;

    @Override
    public void onInitialize() {
        // Installed first, so that every hook registered below finds it when it calls
        // Internals.get(). BotManager.walk, for one, asks it for a bot's action pack.
        Internals.install(new FabricInternals());
        SettingsTypes.register();
        // Each settings click is handled for the player who sent it.
        ServerPlayNetworking.registerGlobalReceiver(SettingsClick.TYPE,
                (payload, context) -> SettingsNet.click(context.player(), payload));
        Platform platform = PLATFORM = new FabricPlatform();
        // SERVER is set before the load so that it is already there for anything that runs during
        // it. The load resets everything to defaults before it reads the file, so nothing is left
        // over from an earlier server.
        platform.onServerStarting(server -> {
            SERVER = server;
            SettingsPersistence.load(server);
        });
        // BotManager.serverTick runs each online bot's acting loop. Jobs such as marches, raids
        // and volleys also get their own per-tick hooks below, for their state across the whole
        // team.
        platform.onEndServerTick(BotManager::serverTick);
        // Code that reads SERVER later has to allow for null. For example, clearFollowTarget only
        // halts the bot while a server is set.
        platform.onServerStopping(server -> {
            BotManager.clear();
            SERVER = null;
        });
        platform.registerCommands(TellaRixCommand::register);
        platform.onEndServerTick(TeamMarch::serverTick);
        platform.onPlayerUseItem(NullRods::onUseItem);
        platform.onEndServerTick(NullRods::serverTick);
        platform.onEndServerTick(TotemOfNull::serverTick);
        platform.onEndServerTick(NullTicks::serverTick);
        // The state kept in static maps would otherwise outlive the server. Each stopping hook
        // clears the parts registered near it.
        platform.onServerStopping(server -> {
            TeamMarch.clear();
            Bodyguard.clear();
            WanderAreas.clearAll();
            NullRods.clear();
            NullTicks.clear();
        });
        platform.onEndServerTick(TeamRaid::serverTick);
        platform.onEndServerTick(TeamMine::serverTick);
        platform.onEndServerTick(DimensionTravel::serverTick);
        platform.onEndServerTick(TeamVolley::serverTick);
        platform.onServerStopping(server -> {
            TeamRaid.clear();
            TeamMine.clear();
        });
        platform.onEndServerTick(HorseRide::serverTick);
        platform.onEndServerTick(BoatConvoy::serverTick);
        platform.onEndServerTick(GhastAirlift::serverTick);
        platform.onEndServerTick(GhastFlak::serverTick);
        platform.onServerStopping(server -> {
            HorseRide.clear();
            BoatConvoy.clear();
            GhastAirlift.clear();
            GhastFlak.clear();
        });
        // Logs the mod version and the loader's name.
        LOGGER.info("[TellaRix] {} initialised on {}", platform.modVersion(), platform.loaderName());
        // Panel actions are routed to the sending player, like settings clicks.
        ServerPlayNetworking.registerGlobalReceiver(PanelAction.TYPE,
                (payload, context) -> PanelNet.action(context.player(), payload));
        // What explains a blast (ExplosionRules): the blocks and entities players touch, and their swings.
        platform.onPlayerUseBlock((player, pos) -> ExplosionRules.note(player, class_243.method_24953(pos)));
        // Notes a block's position and an attacked entity's position, so a later explosion can be
        // put down to the player.
        platform.onPlayerAttackEntity((player, target) -> ExplosionRules.note(player, target.method_73189()));
        // Only onSwing is overridden. Each swing is noted as a strike.
        platform.addInputInterceptor(new Platform.InputInterceptor() {
            @Override public void onSwing(class_3222 player) { ExplosionRules.noteStrike(player); }
        });
        // Listens to entity loads through Fabric directly, not through the Platform.
        ServerEntityEvents.ENTITY_LOAD.register(NearbyOthers::loaded);
        platform.onServerStopping(NearbyOthers::onServerStopping);
    }
}
