/*
 * Drives the mod's control panel from console lines that open tabs, click at pixel spots and type
 * keys, then reads back what the open screen draws. drawn() renders Host.client.field_1755 into an
 * off-screen image through a class_332 subclass that records each text and its position. click()
 * turns a recorded position into a console click, so each click only works on the tab currently
 * open. Some tests call PanelNet.perform or PanelNet.action directly with requests the screen
 * would not build, then check that the server refuses them too. Bots and teams persist across
 * tests in the one server StartTest boots.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.StartTest.bot;
import static tellarix.StartTest.console;
import static tellarix.StartTest.count;
import static tellarix.StartTest.overworld;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import launcher.host.Host;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tellarix.bot.BotManager;
import tellarix.client.ControlPanelScreen;
import tellarix.net.PanelAction;
import tellarix.net.PanelNet;
import tellarix.net.PanelSnapshot;
import tellarix.team.TeamManager;

/** The control panel: opened by command, drawn from the server's snapshot, acting through its verbs. */
class PanelTest {

    @BeforeAll
    static void boot() throws Exception {
        StartTest.boot();
        // Despawns every bot left by earlier test classes, so newBots() can tell freshly spawned
        // bots apart by comparing name lists, and the bots tab lists only bots this class spawns.
        for (String bot : BotManager.botNames()) BotManager.despawn(Host.server, bot);
        // With the player at x 0, a bot spawned at the player stands at block centre 0.5, which
        // the spawn-tab test checks.
        console("tp Player 0 64 0");
    }

    @AfterEach
    void close() {
        // Runs after every test, including failed ones, because AfterEach methods run whatever the
        // test's outcome.
        console("key 256");
    }

    /** The texts the open screen draws, each with where it starts in screen pixels (the last of equal texts). */
    private static Map<String, int[]> drawn() {
        // Insertion order is kept, and put replaces an earlier entry for the same text, so only
        // the last of equal texts keeps its position.
        Map<String, int[]> out = new LinkedHashMap<>();
        // The image is never read: only the overridden text call matters. It is 854x480 so the
        // screen lays itself out at that size, and the other three arguments are all 0.
        Host.client.field_1755.method_25394(new class_332(new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB)) {
            @Override public void method_51433(class_327 font, String text, int x, int y, int argb, boolean shadow) {
                // Adds m20 and m21 of method_51448() to the given x and y, so a text drawn inside
                // a moved frame is stored at its final spot. For example, x 10 with m20 at 100 is
                // stored as 110.
                out.put(text, new int[]{x + (int) method_51448().m20(), y + (int) method_51448().m21()});
            }
        }, 0, 0, 0);
        return out;
    }

    /** Clicks a drawn text, or the point dx to its right. */
    private static void click(String text, int dx) {
        int[] at = drawn().get(text);
        assertNotNull(at, text + " is not drawn");
        // Aims 2 pixels right and 4 down from where the text starts, so the click lands inside it
        // rather than on its edge. dx moves the click onto the control beside a label: a label at
        // 100, 50 clicked with dx 20 sends "click 122 54".
        console("click " + (at[0] + 2 + dx) + " " + (at[1] + 4));
    }

    private static List<String> newBots(List<String> before) {
        List<String> now = new ArrayList<>(BotManager.botNames());
        // Leaves only the names that were not there before. For example, a before list of [A, B]
        // and a current list of [A, B, C] gives [C].
        now.removeAll(before);
        return now;
    }

    @Test
    void theCommandOpensThePanelOnTheBotsTabAndAClientWithoutItIsTold() {
        // Spawning Panelist first gives the bots tab, which the bare "tellarix panel" opens, a
        // name to draw.
        console("tellarix spawn 1 Panelist", "tellarix panel");
        assertInstanceOf(ControlPanelScreen.class, Host.client.field_1755);
        assertTrue(drawn().containsKey("Panelist"));

        GameProfile profile = new GameProfile(UUID.randomUUID(), "Plain");
        class_3222 plain = new class_3222(Host.server, overworld(), profile, class_8791.method_53821());
        // Builds a second server player and places it on the player list over a connection made
        // here, so Plain joins without the mod on its client.
        Host.server.method_3760().method_14570(new class_2535(class_2598.field_11941), plain, class_8792.method_53801(profile, false));
        try {
            // Runs the command as Plain at level 2, so the only reason left for the refusal is the
            // missing client. The reply sent to Plain shows up in the captured output behind the
            // "[to Plain]" prefix.
            String out = StartTest.capture(() -> Host.server.method_3734().method_44252(plain.method_64396().method_9206(2), "tellarix panel kits"));
            assertTrue(out.contains("[to Plain] [TellaRix] The control panel needs TellaRix on your client"), out);
        } finally {
            // Removed in finally, so a failed assertion does not leave Plain on the player list
            // for later tests.
            Host.server.method_3760().method_14611(plain);
        }
    }

    @Test
    void theSpawnTabSpawnsAtThePlayerAndAtXzWithin256Blocks() {
        console("tellarix panel spawn");
        List<String> before = BotManager.botNames();
        click("Spawn", 0);
        List<String> spawned = newBots(before);
        assertEquals(1, spawned.size());
        assertEquals(0.5, bot(spawned.get(0)).method_23317());

        before = BotManager.botNames();
        click("At X Z", 0);
        // Clicks 20 pixels right of each label to focus the field beside it before typing. The bot
        // then lands on 40.5, -29.5, the centres of blocks 40 and -30, at the player's y of 64.
        click("X", 20);
        console("type 40");
        click("Z", 20);
        console("type -30");
        click("Spawn", 0);
        class_3222 bot = bot(newBots(before).get(0));
        assertEquals(40.5, bot.method_23317());
        assertEquals(-29.5, bot.method_23321());
        assertEquals(64.0, bot.method_23318());

        before = BotManager.botNames();
        click("X", 20);
        // Types 300 into the X field. A spot at x 300 is 300 blocks from the player at x 0, past
        // the 256-block limit, so the screen shows a refusal instead of spawning.
        console("key 259", "key 259", "type 300");
        click("Spawn", 0);
        assertTrue(drawn().containsKey("That spot is more than 256 blocks from you."));
        // Sends the request straight to the server with x 257, one block past the limit. The
        // unchanged bot list shows the server enforces the limit on its own, not just the screen.
        PanelNet.perform(Host.player, new PanelAction("spawn", List.of("1", "-", "-", "at", "257", "0")));
        assertEquals(before, BotManager.botNames());
    }

    @Test
    void aSavedKitShowsItsSlotsAndTheSpawnTabDressesBotsInIt() {
        // Sets slots 0 to 40 to class_1799.field_8037 so that only the two stacks given next end
        // up in the kit. That is why the save reports 2 stacks.
        for (int i = 0; i < 41; i++) Host.player.method_31548().method_5447(i, class_1799.field_8037);
        console("give Player minecraft:bow", "enchant Player power 5", "enchant Player flame", "give Player minecraft:golden_apple 5");
        assertTrue(console("tellarix kit save duel").contains("Saved kit duel (2 stacks)."));
        console("tellarix panel kits");
        // Selecting the kit lists each slot's item on its own line, with its enchantments on a
        // separate line below it.
        click("duel", 0);
        Map<String, int[]> shown = drawn();
        assertTrue(shown.containsKey("Hotbar 1: Bow") && shown.containsKey("Power 5, Flame 1")
                && shown.containsKey("Hotbar 2: Golden Apple x5"), shown.keySet()::toString);

        console("tellarix team create Kitted", "tellarix panel spawn");
        List<String> before = BotManager.botNames();
        click("duel", 0);
        // On the spawn tab, clicking the kit name and then the team name selects both before
        // Spawn. The new bot then holds the bow and is on team Kitted.
        click("Kitted", 0);
        click("Spawn", 0);
        String bot = newBots(before).get(0);
        class_1799 held = bot(bot).method_6047();
        assertEquals("1 minecraft:bow", held.toString());
        assertFalse(held.method_58694(class_9334.field_49633).method_57543());
        assertEquals("Kitted", TeamManager.getTeamForBot(bot).getName());
    }

    @Test
    void teamsAreMadeOnlyWithGoodNamesAndBotsMoveOntoAndOffThem() {
        console("tellarix spawn 1 Mover", "tellarix panel teams");
        click("New team", 60);
        // "bad name" contains a space, which falls outside the letters, digits, _ and - that the
        // shown message allows, so no team is made.
        console("type bad name", "key 257");
        assertTrue(drawn().containsKey("A team name is 1-32 letters, digits, _ or -."));
        click("New team", 60);
        console("type Ants", "key 257");
        assertTrue(TeamManager.exists("Ants"));

        click("Ants", 0);
        click("Mover", 0);
        assertEquals("Ants", TeamManager.getTeamForBot("Mover").getName());
        // Clicking a bot while a team is selected toggles it: the first click puts Mover on Ants,
        // the second takes it off, leaving it on no team.
        click("Mover", 0);
        assertNull(TeamManager.getTeamForBot("Mover"));

        PanelNet.perform(Host.player, new PanelAction("setteam", List.of("Nobody", "Ants")));
        // The server's reply reaches the screen only after runTasks() on the client, so the
        // message can be found only after that call.
        Host.client.runTasks();
        assertTrue(drawn().containsKey("Nobody is not a bot."));
        PanelNet.perform(Host.player, new PanelAction("setteam", List.of("Mover", "Gone")));
        Host.client.runTasks();
        assertTrue(drawn().containsKey("Team Gone no longer exists."));
    }

    @Test
    void theCommandLineRunsTellarixCommandsOnly() {
        console("tellarix panel home");
        click("/", 20);
        console("type tellarix despa", "key 258");
        // After the partial command and one key line, the field reads "tellarix despawn |". The
        // key lines that follow change the field so that the typed "spawn 1 Caller" runs as a
        // tellarix command, as its reply shows.
        assertTrue(drawn().containsKey("tellarix despawn |"));
        console("key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259");
        console("type spawn 1 Caller", "key 257");
        assertTrue(drawn().containsKey("Spawned 1 bot(s): Caller."));
        console("type say hi", "key 257");
        assertTrue(drawn().containsKey("Only /tellarix and /tp commands run from here."));

        int bread = count(Host.player, class_1802.field_8229);
        // A /give line sent straight to the server leaves the bread count as it was, so the server
        // applies the same tellarix-and-tp rule as the screen.
        PanelNet.perform(Host.player, new PanelAction("cmd", List.of("/give Player minecraft:bread")));
        assertEquals(bread, count(Host.player, class_1802.field_8229));
    }

    @Test
    void aPlayerBelowLevelTwoIsIgnored() {
        console("tellarix spawn 1 Lowbie");
        // The action comes from the bot Lowbie rather than from Host.player, and no team Sneaks
        // appears.
        PanelNet.action(bot("Lowbie"), new PanelAction("newteam", List.of("Sneaks")));
        assertFalse(TeamManager.exists("Sneaks"));
    }

    @Test
    void aSnapshotCutsLongTextOnTheWire() {
        class_2540 buf = new class_2540(Unpooled.buffer());
        PanelSnapshot.CODEC.encode(buf, new PanelSnapshot(0, "", 0, 0, 0, List.of(), List.of("T".repeat(45)), List.of(), List.of(),
                List.of(), PanelSnapshot.KitView.NONE));
        // The team name goes out at 45 characters and comes back as its first 40, so the codec
        // cuts longer text when it writes.
        assertEquals("T".repeat(40), PanelSnapshot.CODEC.decode(buf).teams().get(0));
    }
}
