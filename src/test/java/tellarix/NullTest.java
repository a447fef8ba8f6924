/*
 * Tests the null system through console commands and a few direct calls. Rods are made and put in
 * a bot's hand, cast and reeled in with castAndReel, and then the tests count pearls, the bots a
 * team gained and the blocks left in the sky. BotManager's names are noted before each test, and
 * any new bot is despawned after it so generated names stay out of other tests. The totem and
 * config tests also cover team membership, off-hand items and a setting that must survive a reload
 * from the settings file.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.StartTest.bot;
import static tellarix.StartTest.console;
import static tellarix.StartTest.overworld;
import static tellarix.StartTest.spawn;

import java.util.ArrayList;
import java.util.List;

import launcher.host.Host;
import net.minecraft.class_1684;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tellarix.bot.BotManager;
import tellarix.nullsys.NullPortals;
import tellarix.nullsys.NullRods;
import tellarix.nullsys.TotemOfNull;
import tellarix.team.TeamManager;

/** The null system: rods that drop null soldiers or team bots, The Totem Of Null and its settings. */
class NullTest {

    @BeforeAll
    static void boot() throws Exception {
        StartTest.boot();
    }

    /**
     * Holds the names present before the current test. It is filled by noteTheBots and read by
     * despawnNewBots and by the console-cast test.
     */
    private List<String> bots;

    @BeforeEach
    void noteTheBots() {
        bots = BotManager.botNames();
    }

    /** The bots a test made leave, so other tests' Bot_N names stay theirs. */
    @AfterEach
    void despawnNewBots() {
        // Only bots missing from the noted list are removed, so bots that existed before the test
        // stay.
        for (String name : BotManager.botNames()) if (!bots.contains(name)) BotManager.despawn(Host.server, name);
    }

    /** The bots on a team now (none when there is no such team). */
    private static List<String> team(String name) {
        TeamManager.BotTeam t = TeamManager.get(name);
        // A copy is returned, so callers can remove names from it without touching the team.
        return t == null ? List.of() : new ArrayList<>(t.getBotNames());
    }

    /** A bot at x, z holding a rod from the command's arguments, looking straight down. */
    private static class_3222 caster(String name, int x, int z, String rod) {
        class_3222 bot = spawn(name, x, z);
        // The rod goes to hotbar slot 1 and the bot looks straight down, so a cast lands around
        // its own spot.
        console("tellarix null rod " + name + " " + rod, "tellarix hotbar " + name + " 1", "tellarix look " + name + " down");
        return bot;
    }

    /** Casts and, a few ticks later, reels in. */
    private static String castAndReel(String name) {
        // The first use casts, and three ticks later the second use reels in. The output of all
        // four commands is returned.
        return console("tellarix use " + name, "tick 3", "tellarix use " + name, "tick 1");
    }

    @Test
    void aPearlRodRainsPearlsAndASoldierLandsWithEach() {
        class_3222 bot = caster("Pearler", -100, 0, "pearls 4 look");
        List<String> before = team("null");
        castAndReel("Pearler");
        assertTrue(bot.method_6047().method_7960(), "the rod breaks on use");
        // Right after reeling, four class_1684 entities exist and the null team is unchanged.
        // Soldiers join only when the pearls land.
        assertEquals(4, overworld().entities().stream().filter(e -> e instanceof class_1684).count());
        assertEquals(before, team("null"), "nothing lands before the pearls");
        String out = console("tick 60");
        List<String> landed = team("null");
        landed.removeAll(before);
        assertEquals(4, landed.size());
        assertFalse(out.contains("joined the game"), "null soldiers join silently: " + out);
        class_3222 soldier = bot(landed.get(0));
        // After 60 ticks the first soldier stands at y 64 within 2 blocks of the caster's spot
        // -99.5, 0.5, and no class_1684 is left.
        assertEquals(64.0, soldier.method_23318(), 1e-6);
        assertTrue(Math.abs(soldier.method_23317() + 99.5) < 2 && Math.abs(soldier.method_23321() - 0.5) < 2);
        assertEquals(0, overworld().entities().stream().filter(e -> e instanceof class_1684).count());
    }

    @Test
    void thePlayerCastsAndReelsInARodAtTheConsole() {
        console("tp Player -400.5 64 0.5", "tellarix null rod Player pearls 2 stand");
        for (int i = 0; i < 9; i++)
            if (Host.player.method_31548().method_5438(i).method_31574(class_1802.field_8378)) console("slot " + (i + 1));
        try {
            console("use", "tick 3", "use", "tick 60");
            List<String> landed = BotManager.botNames();
            // New names are those not in the list noted before the test.
            landed.removeAll(bots);
            assertEquals(2, landed.size());
            assertTrue(team("null").containsAll(landed));
        } finally {
            // The selection and position are restored even when the assertions fail.
            console("slot 1", "tp Player 0.5 64 0.5");
        }
    }

    @Test
    void aPortalRodOpensPortalsInTheSkyAndSoldiersDropOut() {
        caster("Porter", -150, 0, "portals 3 look 4");
        List<String> before = team("null");
        castAndReel("Porter");
        // Four portals on a square of half-side 5 round the aimed spot (-150, 64, 0), 15 above the ground.
        class_2338 north = new class_2338(-150, 80, -5);
        assertTrue(overworld().method_8320(north).method_27852(class_2246.field_10316));
        assertTrue(overworld().method_8320(north.method_10074()).method_27852(class_2246.field_10540));
        console("tick 12");
        List<String> out = team("null");
        out.removeAll(before);
        assertEquals(3, out.size());
        class_3222 soldier = bot(out.get(0));
        // Twelve ticks in, three soldiers exist and the first is still above 75, so it is falling
        // from the portal height.
        assertTrue(soldier.method_23318() > 75, "dropping from the sky: " + soldier.method_23318());
        console("tick 60");
        assertEquals(64.0, soldier.method_23318(), 1e-6);
        // Sixty ticks later it stands at 64 and the portal block has turned to air.
        assertTrue(overworld().method_8320(north).method_26215(), "the portals close after the drop");
    }

    @Test
    void teamRodsDropTheTeamsBots() {
        console("tellarix team create Droppers");
        caster("Teamer", -200, 0, "team Droppers pearls 2 stand");
        // On a block, so the bots' columns beside it are held a block up in the air.
        console("setblock -200 64 0 minecraft:stone", "tp Teamer -199.5 65 0.5");
        castAndReel("Teamer");
        List<String> held = team("Droppers");
        // The team rod spawns its two bots at launch, before the pearls land.
        assertEquals(2, held.size(), "spawned at launch, held till the pearls land");
        class_3222 first = bot(held.get(0));
        console("tick 10");
        assertEquals(65.0, first.method_23318(), 1e-9);
        // The second rod names the team in lower case, and its two portal drops still reach
        // Droppers, making four bots. By then the first bot has come down to 64.
        console("tick 60", "tellarix null rod Teamer team droppers portals 2 stand 1", "tellarix hotbar Teamer 1");
        castAndReel("Teamer");
        console("tick 30");
        assertEquals(4, team("Droppers").size());
        assertEquals(64.0, first.method_23318(), 1e-6);
    }

    @Test
    void switchingItemsCancelsAndAGoneTeamKeepsTheRod() {
        class_3222 bot = caster("Quitter", -250, 0, "pearls 2 stand");
        int bots = BotManager.botNames().size();
        // Switching to slot 2 three ticks after the cast and then back cancels it. The rod stays,
        // field_7513 is null and no bot appears, even after 40 ticks.
        console("tellarix use Quitter", "tick 3", "tellarix hotbar Quitter 2", "tick 5", "tellarix hotbar Quitter 1", "tick 40");
        assertTrue(bot.method_6047().method_31574(class_1802.field_8378), "the rod is kept");
        assertNull(bot.field_7513);
        assertEquals(bots, BotManager.botNames().size());

        // A rod whose team is gone by the time it fires.
        bot.method_31548().method_5447(0, NullRods.createTeam(NullRods.Kind.TEAM_ORBITAL, "Vanished", null, 2, false, 8));
        String out = castAndReel("Quitter");
        // On firing, the rod reports the missing team, and both the rod and the bot count are
        // kept.
        assertTrue(out.contains("Team Vanished no longer exists."), out);
        assertTrue(bot.method_6047().method_31574(class_1802.field_8378));
        assertEquals(bots, BotManager.botNames().size());
        // The command itself refuses the name up front.
        assertTrue(console("tellarix null rod Quitter team Vanished pearls").contains("No team named 'Vanished'."));
    }

    @Test
    void theTotemPutsItsBearerOnTheNullTeamAndItsPopSendsTheOthersIntoTheVoid() {
        class_3222 boss = spawn("Nullboss", -300, 0);
        class_3222 minion = spawn("Nullminion", -310, 0);
        // The totem puts Nullboss on the null team, and Nullminion is added by hand.
        console("tellarix null totem Nullboss", "tick 20", "tellarix team add null Nullminion", "tick 40");
        assertTrue(team("null").contains("Nullboss"));
        assertTrue(TotemOfNull.is(boss.method_6079()), "a bot wears it in its off-hand");
        // Four strikes of 5: the plain totem saves it first; the fifth pops the Totem Of Null.
        for (int i = 0; i < 4; i++) console("summon minecraft:lightning_bolt -299.5 64 0.5", "tick 15");
        assertTrue(TotemOfNull.is(boss.method_6079()));
        assertEquals(64.0, minion.method_23318(), 1e-6);
        // The fifth bolt pops the Totem Of Null. Nullboss survives with an empty off-hand, and
        // Nullminion ends up more than 40 blocks below the world's minimum y.
        console("summon minecraft:lightning_bolt -299.5 64 0.5", "tick 45");
        assertTrue(boss.method_5805() && boss.method_6079().method_7960());
        assertTrue(minion.method_23318() < overworld().method_31607() - 40, "below the world: " + minion.method_23318());
        console("tick 60");
        // After 60 more ticks, Nullminion is no longer a tracked bot.
        assertFalse(BotManager.isTrackedBotName("Nullminion"));
    }

    @Test
    void nullConfigShowsAndSetsTheNullSettings() {
        // The default null team is named null.
        assertTrue(console("tellarix null config").contains("Null team (null-portal-team): null"));
        String out = console("tellarix null config null-portal-team Shadows", "tellarix null config null-join-messages on",
                "tellarix null config silent-commands on");
        try {
            // silent-commands is not a null setting, so it is refused here and
            // BotSettings.silentCommands stays false.
            assertTrue(out.contains("Null team is now Shadows.") && out.contains("Not a null setting: 'silent-commands'"), out);
            assertEquals("Shadows", BotSettings.nullPortalTeam);
            assertFalse(BotSettings.silentCommands);
            caster("Shadower", -350, 0, "pearls 1 stand");
            castAndReel("Shadower");
            out = console("tick 60");
            assertEquals(1, team("Shadows").size());
            // With join messages on, the soldier's join line appears in the tick output.
            assertTrue(out.contains(team("Shadows").get(0) + " joined the game"), "join messages shown: " + out);
            BotSettings.reset();
            // Settings are reset in memory and then loaded back from the server, so Shadows
            // surviving shows the config command saved it.
            SettingsPersistence.load(Host.server);
            assertEquals("Shadows", BotSettings.nullPortalTeam, "kept in the settings file");
        } finally {
            // The default team and join-message setting are restored whatever happens.
            console("tellarix null config null-portal-team null", "tellarix null config null-join-messages off");
        }
    }

    @Test
    void groundIsFoundBelowAHeightOrTheHeightKept() {
        // The flat floor gives 64. Stone at 70 raises the result to 71, and a start height of 69,
        // below that stone, finds 64 again.
        assertEquals(64, NullPortals.ground(overworld(), 5, 200, 5));
        console("setblock 5 70 5 minecraft:stone");
        assertEquals(71, NullPortals.ground(overworld(), 5, 200, 5));
        assertEquals(64, NullPortals.ground(overworld(), 5, 69, 5));
        console("setblock 5 70 5 minecraft:air", "fill 7 -64 7 7 63 7 minecraft:air");
        // With the column at 7, 7 cleared from -64 to 63 there is no ground, so 40 comes back
        // unchanged.
        assertEquals(40, NullPortals.ground(overworld(), 7, 40, 7), "no ground: the height is kept");
    }
}
