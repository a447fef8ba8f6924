/*
 * The loader-neutral services the mod asks of its loader: queries about the loader and the game's
 * folders, server lifecycle and tick hooks, command registration, player interaction hooks, input
 * interceptors and, on the client, the bot point-of-view recorder. FabricPlatform implements it.
 */
package tellarix.platform;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public interface Platform {

    String loaderName();
    String modVersion();
    boolean isClient();
    boolean isModLoaded(String modId);
    Path configDir();
    Path extensionsDir();

    void onEndServerTick(Consumer<MinecraftServer> handler);
    void onServerStarting(Consumer<MinecraftServer> handler);
    void onServerStarted(Consumer<MinecraftServer> handler);
    void onServerStopping(Consumer<MinecraftServer> handler);

    void registerCommands(Consumer<CommandDispatcher<class_2168>> registrar);

    void onPlayerAttackEntity(AttackEntityHandler handler);
    void onPlayerUseBlock(UseBlockHandler handler);
    void onPlayerUseItem(UseItemHandler handler);

    void addInputInterceptor(InputInterceptor interceptor);

    /** The bot point-of-view recorder; empty outside the client. */
    Optional<PovRecorder> povRecorder();

    /** Told of a player's attack on an entity; it cannot block it. */
    interface AttackEntityHandler { void onAttack(class_3222 player, class_1297 target); }

    /** Told of a player's use of a block. */
    interface UseBlockHandler { void onUseBlock(class_3222 player, class_2338 pos); }

    /** Asked about a player's use of an item; true claims the use. */
    interface UseItemHandler { boolean onUseItem(class_3222 player, class_1268 hand, class_1799 stack); }

    /** Sees a player's clicks, swings and hotbar changes; true cancels where that is possible. */
    interface InputInterceptor {
        default boolean onEntityClick(class_3222 player, class_1297 entity, boolean attack) { return false; }
        default boolean onBlockClick(class_3222 player, class_2338 pos, boolean attack) { return false; }
        default void onSwing(class_3222 player) { }
        default boolean onHotbarChange(class_3222 player, int from, int to) { return false; }
    }

    /** Records a bot's view to a video file. */
    interface PovRecorder {
        void start(String botName);
        void stopAll();
    }
}
