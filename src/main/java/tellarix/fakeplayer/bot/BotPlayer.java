/*
 * A bot: a server player with no client. It joins through the player list like any player, with a
 * start position given before the join, and the server moves it (EntityMixin). Its action pack is
 * ticked by ServerPlayerMixin. Pushes from explosions reach it after its simulated ping, and it
 * counts how long its shield has been up.
 */
package tellarix.fakeplayer.bot;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_10707;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_3218;
import net.minecraft.class_3489;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.CompatServerPlayer;
import tellarix.perf.BotGrid;
import tellarix.platform.Internals;
import tellarix.stats.Stats;
import tellarix.util.UseSlowdown;

public class BotPlayer extends CompatServerPlayer {
    /** The name of the bot whose join is running, or null. */
    private static String joining;

    /** Cell and tick of this bot in perf.BotGrid's index; kept current as the bot moves. */
    public long gridCell;
    public long gridTick = Long.MIN_VALUE;

    private class_243 start;
    private float startYaw, startPitch;
    private final List<Push> pushes = new ArrayList<>();
    private int shieldUp;
    /** Where the acting loop walks the bot (null: nowhere), and the point it faces meanwhile (null: ahead). */
    private class_243 pathGoal, pathFace;

    private record Push(long due, class_243 push) {}

    public BotPlayer(MinecraftServer server, class_3218 level, GameProfile profile, class_8791 info) {
        super(server, level, profile, info);
    }

    /** Makes a bot and joins it at a position; the join message follows the bot settings. */
    public static BotPlayer join(MinecraftServer server, String name, class_3218 level, class_243 at, float yaw, float pitch) {
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        BotPlayer bot = new BotPlayer(server, level, profile, class_8791.method_53821());
        bot.start = at;
        bot.startYaw = yaw;
        bot.startPitch = pitch;
        // What the server sends the bot goes into a channel of its own, with no socket behind it.
        class_2535 connection = new class_2535(class_2598.field_11941);
        Internals.get().setConnectionChannel(connection, new EmbeddedChannel());
        joining = name;
        try {
            server.method_3760().method_14570(connection, bot, class_8792.method_53801(profile, false));
        } finally {
            joining = null;
        }
        return bot;
    }

    public static boolean isAnyBotJoining() { return joining != null; }

    public static String joiningBotName() { return joining; }

    /** Puts the bot where its spawn asked; running it again changes nothing. */
    public void moveToStart() {
        if (start != null) method_5808(start.field_1352, start.field_1351, start.field_1350, startYaw, startPitch);
    }

    /** Runs from the action pack inside the player constructor too, before these fields exist. */
    public void clearPathFollower() {
        pathGoal = null;
        pathFace = null;
    }

    public void setPathGoal(class_243 goal, class_243 face) {
        pathGoal = goal;
        pathFace = face;
    }

    public class_243 pathGoal() { return pathGoal; }

    public class_243 pathFace() { return pathFace; }

    public int shieldUpTicks() { return shieldUp; }

    /** Applies a push once the bot's ping has passed, as a client would feel it. */
    public void pushAfterPing(class_243 push) {
        int delay = field_13987 == null ? 0 : field_13987.method_52405() / 50;
        pushes.add(new Push(field_13995.method_3780() + delay, push));
    }

    @Override
    public void method_5773() {
        super.method_5773();
        long now = field_13995.method_3780();
        pushes.removeIf(p -> {
            if (p.due() > now) return false;
            method_60491(p.push());
            return true;
        });
        shieldUp = method_6115() && method_6030().method_57826(class_9334.field_56396) ? shieldUp + 1 : 0;
        UseSlowdown.tick(this);
        BotGrid.moved(this);
    }

    @Override
    public boolean method_64397(class_3218 level, class_1282 source, float amount) {
        // LivingEntityMixin counts damage_dealt on class_1309's method, which this one replaces.
        float before = method_6032() + method_6067();
        boolean hurt = vexHurtServer(level, source, amount);
        float lost = before - method_6032() - method_6067();
        if (Stats.enabled() && source.method_5529() instanceof BotPlayer bot && bot != this && lost > 0)
            Stats.add("damage_dealt", Math.round(lost));
        return hurt;
    }

    @Override
    protected void vexKnockback(double strength, double x, double z) {
        superKnockback(strength, x, z);
    }

    /** A blocked hit pushes the attacker back, and an axe disables the raised shield. */
    @Override
    protected void vexBlockUsingItem(class_3218 level, class_1309 attacker) {
        attacker.method_6005(0.5, method_23317() - attacker.method_23317(), method_23321() - attacker.method_23321());
        class_1799 used = method_6030();
        class_10707 blocks = used.method_58694(class_9334.field_56396);
        if (blocks != null && attacker.method_6047().method_31573(class_3489.field_42612)) {
            Internals.get().disableBlocking(blocks, level, this, 5.0f, used, attacker);
        }
    }
}
