/*
 * Builds and recognises a marked totem, keeps it in the off-hand of bot bearers, puts anyone
 * carrying it on a configurable team, and, when it pops, sends every other team member below the
 * world. The item is known only by a key in its custom data, so every check goes through is, and
 * plainTotem means any undying stack that fails is. Bearer names live in the shared, lower-cased
 * BEARERS set: armBearer adds them, serverTick reads them to re-arm, and intoTheVoid removes them.
 * beforeTotemCheck must run before the game chooses a totem, and all delayed work goes through
 * NullTicks.later.
 */
package tellarix.nullsys;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1893;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.api.TellaRixApi;
import tellarix.bot.BotManager;
import tellarix.compat.McCompat;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.i18n.VexText;
import tellarix.team.TeamManager;

/**
 * The Totem Of Null: a marked, enchanted Totem of Undying.
 *
 * <ul>
 *   <li><b>Carriers join.</b> Any bot or player carrying it joins the null team; a player carrier
 *       can take command of the team as its boss.</li>
 *   <li><b>Bots wear it.</b> A bearer bot keeps it in the off-hand, with a plain totem in its
 *       inventory that is used first when it would die.</li>
 *   <li><b>When it pops</b>, every other member of the null team is dropped into the void, each after
 *       a random 2&ndash;40 tick delay; bots among them are despawned afterwards.</li>
 * </ul>
 */
public final class TotemOfNull {

    private TotemOfNull() {}

    // ----- the item -----

    private static final String MARKER = "vexnull:totem_of_null";

    /** A Totem of Undying (enchanted) carrying the marker — how it stays recognisable anywhere. */
    public static class_1799 create(MinecraftServer server) {
        class_1799 stack = new class_1799(class_1802.field_8288);
        // The enchantment entry has to come from the server's registries, which is why create
        // takes a server; the enchantment is applied at level 1.
        var reg = server.method_30611().method_30530(class_7924.field_41265);
        stack.method_7978(reg.method_46747(class_1893.field_9109), 1);
        class_2487 nbt = new class_2487();
        // Only the key matters: is() checks that MARKER is present and never reads the stored
        // boolean.
        nbt.method_10556(MARKER, true);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        stack.method_57379(class_9334.field_50239, VexText.literal("The Totem Of Null"));
        return stack;
    }

    public static boolean is(class_1799 stack) {
        // The stack must be a non-empty field_8288 stack before its custom data is read, so
        // another item carrying the same key is rejected.
        if (stack == null || stack.method_7960() || !stack.method_31574(class_1802.field_8288)) return false;
        class_9279 data = stack.method_58694(class_9334.field_49628);
        return data != null && data.method_57461().method_10545(MARKER);
    }

    /** A plain totem: undying, but not the null totem. */
    private static boolean plainTotem(class_1799 stack) {
        // Plainness depends on the field_54274 component rather than on the item type, so any
        // stack with that component counts unless it has the marker.
        return stack != null && !stack.method_7960()
                && stack.method_57826(class_9334.field_54274) && !is(stack);
    }

    // ----- the null team -----

    public static String teamName() {
        String t = BotSettings.nullPortalTeam;
        // A null or blank setting falls back to "null"; otherwise surrounding whitespace is
        // stripped, so " nulls " and "nulls" name the same team.
        return t == null || t.isBlank() ? "null" : t.strip();
    }

    public static boolean onNullTeam(String name) {
        if (name == null) return false;
        var t = TeamManager.getTeamForMember(name);
        return t != null && t.getName().equalsIgnoreCase(teamName());
    }

    // ----- bots: spawn kit -----

    /** Bots that have been given the totem this session — so a totem taken out of the off-hand goes back. */
    private static final Set<String> BEARERS = ConcurrentHashMap.newKeySet();

    /** Ticks after arming at which the bearer's off-hand is checked again. */
    private static final int[] ARM_AT = {40, 100, 200, 400};

    /** Marks {@code name} as a bearer and, at each {@link #ARM_AT} tick, puts the Totem Of Null in their
     *  off-hand if they are a live bot. */
    public static void armBearer(MinecraftServer server, String name) {
        // Lower-cased with Locale.ROOT so that serverTick and intoTheVoid, which lower-case the
        // same way, find the name however it was spelled.
        BEARERS.add(name.toLowerCase(Locale.ROOT));
        for (int tick : ARM_AT) {
            // Each check resolves the name again when it runs, so a bot that cannot be resolved or
            // is not alive at one check can still be armed at a later one.
            NullTicks.later(server, tick, () -> {
                class_3222 player = BotManager.resolvePlayerOrBotByName(server, name);
                if (player instanceof BotPlayer && player.method_5805()) holdNullTotem(player);
            });
        }
    }

    /** Puts a null totem in the off-hand and makes sure a plain totem is in the inventory. */
    private static void holdNullTotem(class_3222 player) {
        // The old off-hand stack stays in off so it can be put back in the inventory after the
        // slot is overwritten.
        class_1799 off = player.method_6079();
        if (is(off)) return; // already worn
        class_1661 inv = player.method_31548();
        // An existing null totem in the inventory wins; otherwise forge a fresh one.
        int nullSlot = -1;
        // Only the 36 main slots are searched; the first marked stack is passed through
        // method_5441 and worn, so no second null totem is created.
        for (int i = 0; i < 36; i++) if (is(inv.method_5438(i))) { nullSlot = i; break; }
        var totem = nullSlot >= 0 ? inv.method_5441(nullSlot) : create(player.method_51469().method_8503());
        player.method_5673(class_1304.field_6171, totem);
        // The displaced item is dropped only when method_7394 reports that it could not be stored.
        if (!off.method_7960() && !inv.method_7394(off)) McCompat.drop(player, off, false);
        // A plain totem behind it, so the next pop is survivable.
        boolean hasPlain = false;
        // A plain totem is added only when none was found, so repeated calls never pile up spares.
        for (int i = 0; i < 36 && !hasPlain; i++) hasPlain = plainTotem(inv.method_5438(i));
        if (!hasPlain) inv.method_7394(new class_1799(class_1802.field_8288));
    }

    /** Runs right before vanilla's totem check: is the totem about to be used the Totem Of Null? A bot
     *  wearing it first pulls a plain totem into its selected slot, so the plain one is used instead. */
    public static boolean beforeTotemCheck(class_1309 entity) {
        if (!(entity instanceof class_3222 player)) return false;
        class_1799 main = player.method_6047();
        class_1799 off = player.method_6079();
        // Spare the null totem in the off-hand: a plain totem in the hand is used first.
        if (player instanceof BotPlayer && is(off) && !plainTotem(main)) {
            class_1661 inv = player.method_31548();
            int sel = inv.method_67532();
            // Swap a plain totem into the selected slot if there is one.
            for (int i = 0; i < 36; i++) if (i != sel && plainTotem(inv.method_5438(i))) {
                class_1799 totem = inv.method_5438(i);
                inv.method_5447(i, main);
                inv.method_5447(sel, totem);
                main = totem;
                break;
            }
        }
        // The hand is checked before the off-hand, so a plain totem in the hand returns false even
        // when the null totem is in the off-hand.
        if (main.method_57826(class_9334.field_54274)) return is(main);
        return is(off);
    }

    /** The Totem Of Null popped: every other null-team member goes into the void, each after a random
     *  2&ndash;40 ticks. */
    public static void onPopped(class_1309 popper) {
        MinecraftServer server = popper.method_73183().method_8503();
        var team = TeamManager.get(teamName());
        if (server == null || team == null) return;
        // Players are named by profile and other entities by display name, so that the popper can
        // be left out of the member list below.
        String self = popper instanceof class_3222 sp ? sp.method_7334().name() : popper.method_5477().getString();
        LinkedHashSet<String> members = new LinkedHashSet<>();
        members.addAll(team.getBotNames());
        members.addAll(team.getPlayerNames());
        // The set merges the bot and player lists and drops exact duplicates; the popper is
        // removed case-insensitively.
        members.removeIf(n -> n == null || n.equalsIgnoreCase(self));
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        for (String name : members) {
            // nextInt(39) gives 0 to 38, so each member falls after 2 to 40 ticks, each with its
            // own draw.
            int delay = VANISH_MIN + rng.nextInt(VANISH_MAX - VANISH_MIN + 1);
            NullTicks.later(server, delay, () -> intoTheVoid(server, name));
        }
        TellaRix.LOGGER.info("[TellaRix] The Totem Of Null popped on {}: {} null member(s) into the void.", self, members.size());
    }

    private static final int VANISH_MIN = 2;
    private static final int VANISH_MAX = 40;
    /** Bots are despawned this many ticks after the drop. */
    private static final int REMOVE_AFTER = 60;

    private static void intoTheVoid(MinecraftServer server, String name) {
        // The name is resolved again when the delay ends, so a member who left, died or was
        // despawned by then is skipped.
        class_3222 player = BotManager.resolvePlayerOrBotByName(server, name);
        if (player == null || !player.method_5805()) return;
        class_3218 level = player.method_51469();
        player.method_5848();
        // 40 blocks below the bottom of the world.
        player.method_5859(player.method_23317(), level.method_31607() - 40, player.method_23321());
        // Removing the name from BEARERS stops serverTick from re-arming the bot during the
        // REMOVE_AFTER ticks before it is despawned.
        if (player instanceof BotPlayer || BotManager.isTrackedBotName(name)) {
            BEARERS.remove(name.toLowerCase(Locale.ROOT));
            NullTicks.later(server, REMOVE_AFTER, () -> TellaRixApi.despawnBot(server, name));
        }
    }

    // ----- upkeep: bearers, joining, command -----

    private static final int SCAN_TICKS = 10;
    /**
     * Starts at 0, so the first serverTick runs a scan; after that one call in every ten scans.
     */
    private static int scan;

    /** Every {@link #SCAN_TICKS} ticks: re-arms bearer bots and adds carriers to the null team. */
    public static void serverTick(MinecraftServer server) {
        if (--scan > 0) return;
        scan = SCAN_TICKS;
        String team = teamName();
        List<String> bots = new ArrayList<>();
        boolean changed = false;
        for (var player : server.method_3760().method_14571()) {
            boolean bot = player instanceof BotPlayer;
            String name = player.method_7334().name();
            // A bearer bot whose null totem left the off-hand puts it back.
            if (bot && BEARERS.contains(name.toLowerCase(Locale.ROOT)) && player.method_5805()
                    && !is(player.method_6079())) {
                // Re-arming happens only while a null totem is still in slots 0–35; a bearer that
                // no longer has one is left alone.
                for (int i = 0; i < 36; i++) if (is(player.method_31548().method_5438(i))) {
                    holdNullTotem(player); break;
                }
            }
            // Bots are collected and added in one batch and skip takeCommand, so a bot never
            // becomes boss.
            if (!carries(player)) continue;
            if (bot) {
                if (!onNullTeam(name)) bots.add(name);
                continue;
            }
            // joined is passed on so that a newcomer takes command even when a boss is online.
            boolean joined = !onNullTeam(name);
            if (joined) {
                TeamManager.getOrCreate(team);
                TeamManager.addPlayerToTeam(team, name);
                changed = true;
            }
            changed |= takeCommand(server, player, name, joined);
        }
        if (!bots.isEmpty()) {
            TeamManager.getOrCreate(team);
            TeamManager.addBotsToTeam(team, bots);
            changed = true;
        }
        // Settings are saved only when membership or the boss actually changed.
        if (changed) SettingsPersistence.save(server);
    }

    /** A carrier who just joined, or whose team's boss is unset or not online, becomes the team's boss. */
    private static boolean takeCommand(MinecraftServer server, class_3222 player, String name, boolean joined) {
        var t = TeamManager.get(teamName());
        if (t == null || name.equalsIgnoreCase(t.tactics.boss)) return false;
        boolean bossAway = !t.tactics.hasBoss()
                || BotManager.resolvePlayerOrBotByName(server, t.tactics.boss) == null;
        // Example: a carrier who was already on the team with its boss online changes nothing, but
        // takes command once that boss can no longer be resolved.
        if (!joined && !bossAway) return false;
        t.tactics.boss = name;
        player.method_64398(VexText.literal("§5You are the Null §8(null team boss · /tellarix null config)"
                + "§5. You have The Totem Of Null."));
        return true;
    }

    private static boolean carries(class_3222 player) {
        class_1661 inv = player.method_31548();
        // Covers every slot method_5439 reports, then the stack from field_7512's method_34255.
        for (int i = 0; i < inv.method_5439(); i++) if (is(inv.method_5438(i))) return true;
        return is(player.field_7512.method_34255());
    }
}
