/*
 * Implements Internals for Fabric, so that callers reach game state through Internals.get()
 * without casting themselves. Most methods cast a game object to a mixin accessor or bot interface
 * and then read, write or invoke through it. If the object does not carry the matching mixin or
 * interface, the cast throws ClassCastException. Inventory swap, chunk lookup, simulation
 * distance, ground flag, channel list and join address get direct overrides, and settings and
 * panel snapshots go through Fabric's ServerPlayNetworking. setAffectsSpawning and
 * clearRespawnWait keep their no-op defaults, and the class holds no state of its own.
 */
package tellarix.platform;

import com.mojang.authlib.GameProfile;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_10707;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_2371;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_3193;
import net.minecraft.class_3204;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3242;
import net.minecraft.class_3898;
import net.minecraft.class_4076;
import net.minecraft.class_8563;
import net.minecraft.server.MinecraftServer;

import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.fakeplayer.bot.connection.ClientConnectionInterface;
import tellarix.fakeplayer.bot.connection.ServerPlayerInterface;
import tellarix.fakeplayer.mixin.ChunkMapAccessor;
import tellarix.fakeplayer.mixin.EntityAccessor;
import tellarix.fakeplayer.mixin.LivingEntityAccessor;
import tellarix.fakeplayer.mixin.PlayerAccessor;
import tellarix.fakeplayer.mixin.ServerCommonPacketListenerImplAccessor;
import tellarix.fakeplayer.mixin.ServerConnectionListenerAccessor;
import tellarix.net.PanelSnapshot;
import tellarix.net.SettingsSnapshot;
import tellarix.voice.JoinAddresses;

/**
 * Fabric implementation of {@link Internals}, backed by Fabric Networking
 * (client-presence + settings/panel snapshots) and the mixin accessor
 * interfaces.
 */
public final class FabricInternals implements Internals {

    @Override
    public void setConnectionChannel(class_2535 connection, Channel channel) {
        ((ClientConnectionInterface) connection).setChannel(channel);
    }

    @Override
    public void setGameProfile(class_1657 player, GameProfile profile) {
        ((PlayerAccessor) player).setGameProfile(profile);
    }

    @Override
    public class_3898.class_3208 trackedEntity(class_3898 chunkMap, int entityId) {
        return ((ChunkMapAccessor) chunkMap).getEntityMap().get(entityId);
    }

    @Override
    public void detectEquipmentUpdates(class_1309 entity) {
        ((LivingEntityAccessor) entity).invokeDetectEquipmentUpdates();
    }

    @Override
    public boolean checkTotemDeathProtection(class_1309 entity, class_1282 source) {
        return ((LivingEntityAccessor) entity).invokeCheckTotemDeathProtection(source);
    }

    @Override
    public void playSecondaryHurtSound(class_1309 entity, class_1282 source) {
        ((LivingEntityAccessor) entity).invokePlaySecondaryHurtSound(source);
    }

    /**
     * Source and stamp are written by two accessor calls in a row, so the recorded source is
     * always paired with the game time passed in.
     */
    @Override
    public void setLastDamage(class_1309 entity, class_1282 source, long gameTime) {
        ((LivingEntityAccessor) entity).setLastDamageSource(source);
        ((LivingEntityAccessor) entity).setLastDamageStamp(gameTime);
    }

    @Override
    public void disableBlocking(class_10707 blocksAttacks, class_3218 level, class_1309 blocker,
            float seconds, class_1799 stack, class_1309 attacker) {
        // Only level, blocker, seconds and stack reach method_67200; attacker is part of the
        // interface signature and is not read here.
        blocksAttacks.method_67200(level, blocker, seconds, stack);
    }

    @Override
    public BotPlayerActionPack actionPack(class_3222 player) {
        return ((ServerPlayerInterface) player).getActionPack();
    }

    /**
     * The cast targets the player's field_13987 listener, not the player itself, and the value in
     * ms is stored as given.
     */
    @Override
    public void setLatency(class_3222 player, int ms) {
        ((ServerCommonPacketListenerImplAccessor) player.field_13987).setLatency(ms);
    }

    @Override
    public boolean replaceInventoryItems(class_1661 inv, class_2371<class_1799> list) {
        // Fabric maps the inventory item list to one well-known field.
        inv.field_7547 = list;
        // Always reports success, unlike the reflective default, which checks the swap by identity
        // before and after writing.
        return true;
    }

    @Override
    public boolean endTickCountedInTickTimes() {
        // Fabric answers false where the interface default answers true.
        return false;
    }

    @Override
    public class_1322 sprintSpeedModifier() {
        return LivingEntityAccessor.tellarix$sprintModifier();
    }

    /**
     * Removes and re-adds the bot at its section so the distance manager
     * picks up the changed distance.
     */
    @Override
    public void setBotSimulationDistance(class_3222 bot, int chunks, boolean changed) {
        // chunks is not read at all; only the changed flag decides whether any work happens, so an
        // unchanged distance costs nothing.
        if (!changed) {
            return;
        }
        // Nothing happens when method_51469 does not yield a class_3218.
        class_3218 level = bot.method_51469();
        if (level != null) {
            class_3204 dm = level.method_14178().field_17254.method_17263();
            class_4076 section = bot.method_14232();
            // method_14051 runs before method_14048, matching the remove-then-re-add order
            // described above; the section is read once from method_14232 so both calls get the
            // same value.
            dm.method_14051(section, bot);
            dm.method_14048(section, bot);
        }
    }

    @Override
    public class_2818 fullChunkNow(class_3218 level, int cx, int cz) {
        // Packs the chunk coordinates into one long, with cx in the low 32 bits and cz in the high
        // 32. The masks stop sign extension: cx=-1, cz=2 gives 0x00000002FFFFFFFF, whereas an
        // unmasked -1 would fill all 64 bits and erase cz.
        long key = (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
        class_3193 holder = ((ChunkMapAccessor) level.method_14178().field_17254)
                .invokeGetVisibleChunkIfPresent(key);
        // Rejects a missing holder, and also one whose method_14005 level is numerically above
        // what class_8563.method_51829 gives for class_2806.field_12803, so nothing is fetched
        // past that threshold.
        if (holder == null
                || holder.method_14005() > class_8563.method_51829(class_2806.field_12803)) {
            return null;
        }
        // Even after the level check passes, the result is returned only if it is a class_2818;
        // anything else becomes null.
        return holder.method_60463(class_2806.field_12803) instanceof class_2818 chunk ? chunk : null;
    }

    @Override
    public boolean onGroundNoBlocks(class_1297 entity) {
        return ((EntityAccessor) entity).getOnGroundNoBlocks();
    }

    @Override
    public void setOnGroundNoBlocks(class_1297 entity, boolean value) {
        ((EntityAccessor) entity).setOnGroundNoBlocks(value);
    }

    @Override
    public List<ChannelFuture> serverChannels(MinecraftServer server) {
        class_3242 listener = server.method_3787();
        // A null listener from method_3787 maps to an empty list instead of failing in the
        // accessor cast.
        return listener == null ? List.of() : ((ServerConnectionListenerAccessor) listener).tellarix$channels();
    }

    @Override
    public String joinAddress(class_3222 player) {
        // Hands the value from field_13987.method_48107() to JoinAddresses.of, which alone decides
        // the returned string.
        return JoinAddresses.of(player.field_13987.method_48107());
    }

    // ---- settings + panel snapshots ------------------------------------

    @Override
    public boolean hasSettingsClient(class_3222 player) {
        // canSend is true only once this player's client has declared it can receive the payload
        // type, so a client without the mod gets false.
        return ServerPlayNetworking.canSend(player, SettingsSnapshot.TYPE);
    }

    @Override
    public void sendSettings(class_3222 player, SettingsSnapshot snapshot) {
        // Sends without checking canSend; callers gate this with hasSettingsClient first.
        ServerPlayNetworking.send(player, snapshot);
    }

    @Override
    public boolean hasPanelClient(class_3222 player) {
        return ServerPlayNetworking.canSend(player, PanelSnapshot.TYPE);
    }

    @Override
    public class_2168 capturingSource(class_3222 player, Consumer<class_2561> sink) {
        // The anonymous output forwards each text from method_43496 to sink; the three boolean
        // methods return fixed values and never consult the player.
        class_2165 out = new class_2165() {
            public void method_43496(class_2561 c) { sink.accept(c); }
            public boolean method_9200() { return true; }
            public boolean method_9202() { return true; }
            public boolean method_9201() { return false; }
        };
        // The player's own source, with its output redirected to the sink.
        return player.method_64396().method_36321(out);
    }

    @Override
    public void sendPanel(class_3222 player, PanelSnapshot snapshot) {
        // As with sendSettings, there is no canSend check here, so pair the call with
        // hasPanelClient.
        ServerPlayNetworking.send(player, snapshot);
    }
}
