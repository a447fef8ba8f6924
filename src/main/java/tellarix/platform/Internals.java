/*
 * Declares the loader-neutral gateway to game internals and keeps one installed implementation in
 * a static slot. A loader calls install at startup; every later get returns that object, or throws
 * if nothing was installed. Methods without bodies must be implemented by each loader. Default
 * methods fall back to doing nothing, returning a neutral value, throwing, or, for the inventory
 * swap, working by reflection. Where a default yields null, false or an empty list, callers must
 * read that as "not available on this loader".
 */
package tellarix.platform;

import com.mojang.authlib.GameProfile;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_10707;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2371;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3898;
import net.minecraft.server.MinecraftServer;

import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.net.PanelSnapshot;
import tellarix.net.SettingsSnapshot;

/**
 * Loader-specific access to game internals. A loader installs its own
 * implementation (Fabric: {@code FabricInternals}); members it does not
 * override fall back to the defaults here.
 */
public interface Internals {

    /** The installed internals, or {@link IllegalStateException} if none is installed. */
    static Internals get() {
        Internals i = Holder.INSTANCE;
        // Fails at once instead of returning null, so a call made before install surfaces at its
        // own call site.
        if (i == null) throw new IllegalStateException("[TellaRix] Internals not installed");
        return i;
    }

    /** Installs the loader's implementation. */
    static void install(Internals internals) {
        // Rejects null so that get can never see an empty slot after install; a second install
        // replaces the first.
        if (internals == null) throw new IllegalArgumentException("internals");
        // Interface fields are implicitly static final, so the mutable slot lives in the nested
        // Holder class. It is volatile so a get on another thread sees the value written here.
        Holder.INSTANCE = internals;
    }

    /** Holds the installed implementation. */
    final class Holder { static volatile Internals INSTANCE; private Holder() {} }

    // ---- connection -------------------------------------------------------------
    void setConnectionChannel(class_2535 connection, Channel channel);

    // ---- Player / LivingEntity -------------------------------------------------
    void setGameProfile(class_1657 player, GameProfile profile);
    class_3898.class_3208 trackedEntity(class_3898 chunkMap, int entityId);
    void detectEquipmentUpdates(class_1309 entity);

    boolean checkTotemDeathProtection(class_1309 entity, class_1282 source);
    void playSecondaryHurtSound(class_1309 entity, class_1282 source);
    void setLastDamage(class_1309 entity, class_1282 source, long gameTime);
    void disableBlocking(class_10707 blocksAttacks, class_3218 level, class_1309 blocker,
                         float seconds, class_1799 stack, class_1309 attacker);


    // ---- action pack -----------------------------------------------------------
    BotPlayerActionPack actionPack(class_3222 player);

    // ---- ServerCommonPacketListenerImpl (data) ---------------------------------
    void setLatency(class_3222 player, int ms);

    /**
     * Replaces the inventory's item list wholesale. The default finds the field
     * by <em>type</em> at runtime: the only non-static {@code class_2371} field.
     * Returns {@code false} if no unique match is found or the swap did not
     * take effect.
     */
    default boolean replaceInventoryItems(class_1661 inv, class_2371<class_1799> items) {
        try {
            // only holds the single matching field; a second match returns false at once instead
            // of guessing between the two.
            Field only = null;
            for (Field f : class_1661.class.getDeclaredFields()) {
                // getDeclaredFields sees only class_1661's own fields, and the == test matches the
                // declared type exactly, so subclass-typed fields do not count.
                if (!Modifier.isStatic(f.getModifiers())
                        && f.getType() == class_2371.class) {
                    if (only != null) return false; // ambiguous
                    only = f;
                }
            }
            if (only == null) return false;
            only.setAccessible(true);
            // Before writing, checks by identity that the chosen field holds the same list
            // method_67533 returns; if they differ, the inventory is left untouched.
            if (only.get(inv) != inv.method_67533()) return false; // store-side guard
            only.set(inv, items);
            // Re-reads through method_67533 to confirm the new list is now what it returns. The
            // field has already been overwritten even when this yields false.
            return inv.method_67533() == items;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            // Reflection failures, including access refused by setAccessible, become false instead
            // of propagating.
            return false;
        }
    }

    /** Whether end-of-tick work is counted in the recorded tick times. */
    default boolean endTickCountedInTickTimes() {
        // End-of-tick work counts by default; FabricInternals overrides this to false.
        return true;
    }

    /** The sprint speed modifier, or {@code null} where the loader does not provide it. */
    default class_1322 sprintSpeedModifier() {
        // Callers must handle null where no modifier is exposed.
        return null;
    }

    /** Applies a changed simulation distance for a bot. Default is a no-op. */
    default void setBotSimulationDistance(class_3222 bot, int chunks, boolean changed) {
    }

    /** The full chunk at the given coordinates if it is loaded now, otherwise {@code null}. */
    default class_2818 fullChunkNow(class_3218 level, int chunkX, int chunkZ) {
        // Delegates to method_21730 on the level's chunk source, without the holder level check
        // that the Fabric override applies.
        return level.method_14178().method_21730(chunkX, chunkZ);
    }

    /**
     * The entity's {@code onGroundNoBlocks} flag. Only Fabric provides access;
     * the default throws rather than silently doing nothing.
     */
    default boolean onGroundNoBlocks(class_1297 entity) {
        // Throwing makes a missing override show up at the call instead of quietly reading a
        // made-up false.
        throw new UnsupportedOperationException("onGroundNoBlocks is Fabric-only");
    }

    default void setOnGroundNoBlocks(class_1297 entity, boolean value) {
        // Same contract as the getter: writes are rejected, not ignored.
        throw new UnsupportedOperationException("onGroundNoBlocks is Fabric-only");
    }

    /** Sets whether the player affects mob spawning. Default is a no-op. */
    default void setAffectsSpawning(class_3222 player, boolean affects) {
    }

    /** The server's network channels; empty by default. */
    default List<ChannelFuture> serverChannels(MinecraftServer server) {
        // List.of() gives an unmodifiable empty list, so callers can iterate without a null check
        // but must not add to it.
        return List.of();
    }

    // ---- Settings + Panel client-presence & snapshot send ----------------------

    /** Whether this player's client can receive settings snapshots. */
    default boolean hasSettingsClient(class_3222 player) { return false; }

    /** Deliver a Settings snapshot to the client. Default is a no-op. */
    default void sendSettings(class_3222 player, SettingsSnapshot snapshot) { }

    /**
     * A command source whose feedback is captured by {@code sink} instead of
     * going to the player's chat — used to build a Panel snapshot without
     * emitting anything in-game. The default returns the live source
     * (capture needs an override).
     */
    default class_2168 capturingSource(class_3222 player, Consumer<class_2561> sink) {
        // Returns the player's ordinary source, so any feedback still reaches the player; only an
        // override can capture it.
        return player.method_64396();
    }

    /** Whether this player's client can receive panel snapshots. */
    default boolean hasPanelClient(class_3222 player) { return false; }

    /** Deliver a Panel snapshot to the client. Default is a no-op. */
    default void sendPanel(class_3222 player, PanelSnapshot snapshot) { }

    /** The address the player joined through, or {@code null} where unavailable. */
    default String joinAddress(class_3222 player) {
        // null means the address is unknown, not that it is empty.
        return null;
    }

    /** Clears the bot's pending-respawn state. Default is a no-op. */
    default void clearRespawnWait(class_3222 bot) {
    }
}
