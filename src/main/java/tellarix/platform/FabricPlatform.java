/*
 * Binds the Platform interface to Fabric: loader queries go to FabricLoader, and each on* method
 * registers a fresh listener on a Fabric event that adapts the event's arguments to the given
 * handler. Every call adds another listener, and nothing deduplicates or unregisters them. A
 * separate interceptor layer keeps a shared static list. Click callbacks, registered lazily on the
 * first addInputInterceptor, walk that list, and so do the static fireSwing and fireHotbar
 * methods, so interceptors added later are still consulted. Click callbacks return
 * class_1269.field_5811 to let the click continue and field_5814 when an interceptor claims it.
 */
package tellarix.platform;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.client.BotPovOffscreen;
import tellarix.compat.McCompat;

public final class FabricPlatform implements Platform {

    /**
     * Must match the id of the registered mod container, because modVersion looks the container up
     * by this string.
     */
    private static final String MOD_ID = "tellarix";

    @Override public String loaderName() { return "Fabric"; }

    @Override public String modVersion() {
        // Falls back to the literal unknown when no container with MOD_ID is present.
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    @Override public boolean isClient() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    @Override public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override public Path configDir() { return FabricLoader.getInstance().getConfigDir(); }

    @Override public Path extensionsDir() {
        // Extension jars are ordinary mods on the Fabric loader classpath.
        return FabricLoader.getInstance().getGameDir().resolve("mods");
    }

    @Override public void onEndServerTick(Consumer<MinecraftServer> handler) {
        // handler::accept adapts the Consumer to the event's own functional interface; registering
        // the same handler twice runs it twice per tick.
        ServerTickEvents.END_SERVER_TICK.register(handler::accept);
    }

    @Override public void onServerStarting(Consumer<MinecraftServer> handler) {
        ServerLifecycleEvents.SERVER_STARTING.register(handler::accept);
    }

    @Override public void onServerStarted(Consumer<MinecraftServer> handler) {
        ServerLifecycleEvents.SERVER_STARTED.register(handler::accept);
    }

    @Override public void onServerStopping(Consumer<MinecraftServer> handler) {
        ServerLifecycleEvents.SERVER_STOPPING.register(handler::accept);
    }

    @Override public void registerCommands(Consumer<CommandDispatcher<class_2168>> registrar) {
        // Only the dispatcher is handed on; registry access and environment are dropped, so a
        // registrar cannot tell environments apart.
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> registrar.accept(dispatcher));
    }

    @Override public void onPlayerAttackEntity(AttackEntityHandler handler) {
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Players that are not class_3222 are skipped, and the handler cannot block anything:
            // the callback always lets the attack continue.
            if (player instanceof class_3222 sp) handler.onAttack(sp, entity);
            return class_1269.field_5811; // pass
        });
    }

    @Override public void onPlayerUseBlock(UseBlockHandler handler) {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Runs only when world.method_8608() is false and the player is a class_3222; the
            // block position comes from hit.method_17777().
            if (!world.method_8608() && player instanceof class_3222 sp) {
                handler.onUseBlock(sp, hit.method_17777());
            }
            return class_1269.field_5811;
        });
    }

    @Override public void onPlayerUseItem(UseItemHandler handler) {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (!world.method_8608() && player instanceof class_3222 sp) {
                // The handler gets the stack from player.method_5998(hand); true turns into
                // field_5812 and false into field_5811.
                return handler.onUseItem(sp, hand, player.method_5998(hand))
                        ? class_1269.field_5812 : class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
    }

    // ---- input-interceptor layer --------------------------------------
    public static final List<InputInterceptor> INTERCEPTORS = new CopyOnWriteArrayList<>();
    /**
     * Per-instance guard, so the four click callbacks below are registered once per FabricPlatform
     * however many interceptors are added.
     */
    private boolean inputHooked;

    @Override public void addInputInterceptor(InputInterceptor interceptor) {
        // The interceptor is added before the guard check, so it joins the shared list even when
        // the callbacks already exist. The CopyOnWriteArrayList lets callbacks iterate while an
        // add happens.
        INTERCEPTORS.add(interceptor);
        if (inputHooked) return;
        inputHooked = true;
        // The callbacks are registered once; the first interceptor that claims
        // a click cancels it, otherwise the click passes through.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Interceptors are asked in insertion order, and the loop stops at the first true, so
            // later interceptors never see a claimed click.
            if (player instanceof class_3222 sp) {
                for (InputInterceptor i : INTERCEPTORS)
                    if (i.onEntityClick(sp, entity, true)) return class_1269.field_5814;
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Same walk as the attack callback, but with false as the third argument, which
            // separates use clicks from attacks.
            if (player instanceof class_3222 sp) {
                for (InputInterceptor i : INTERCEPTORS)
                    if (i.onEntityClick(sp, entity, false)) return class_1269.field_5814;
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
        AttackBlockCallback.EVENT.register((player, world, hand, pos, dir) -> {
            if (player instanceof class_3222 sp) {
                for (InputInterceptor i : INTERCEPTORS)
                    if (i.onBlockClick(sp, pos, true)) return class_1269.field_5814;
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Like onPlayerUseBlock, this skips when world.method_8608() is true; the attack-block
            // callback above has no such check.
            if (!world.method_8608() && player instanceof class_3222 sp) {
                for (InputInterceptor i : INTERCEPTORS)
                    if (i.onBlockClick(sp, hit.method_17777(), false)) return class_1269.field_5814;
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
    }

    /** Notifies every interceptor of an arm swing. */
    public static void fireSwing(class_3222 player) {
        // Calls every interceptor; a swing cannot be cancelled.
        for (InputInterceptor i : INTERCEPTORS) i.onSwing(player);
    }

    /** Notifies every interceptor of a hotbar change; true if any of them cancels it. */
    public static boolean fireHotbar(class_3222 player, int from, int to) {
        boolean cancel = false;
        // Uses |= instead of returning early, so every interceptor sees the change. With results
        // false, true, false, all three run and the method returns true.
        for (InputInterceptor i : INTERCEPTORS) cancel |= i.onHotbarChange(player, from, to);
        return cancel;
    }

    @Override public Optional<PovRecorder> povRecorder() {
        // Empty outside the client environment.
        if (!isClient()) return Optional.empty();
        if (!McCompat.MC_VERSION.startsWith("1.21")) return Optional.empty();
        // Each call builds a new recorder that only forwards to BotPovOffscreen's static methods
        // and keeps no state of its own.
        return Optional.of(new PovRecorder() {
            @Override public void start(String botName) { BotPovOffscreen.startRecording(botName); }
            @Override public void stopAll() { BotPovOffscreen.stopAll(); }
        });
    }
}
