/*
 * Checks teams and gameplay settings through the console, the chat menu, the settings screen and
 * direct click requests. Team commands find teams by name without regard to case. Screen tests
 * click the fixed point 390, 159, which flips doBlockExplosion: the global value on the global
 * screen, or one team's value on that team's screen. The server and its saved settings outlive
 * each test, so tests that change global values call reset() and save() in finally.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.StartTest.bot;
import static tellarix.StartTest.console;
import static tellarix.StartTest.overworld;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import launcher.host.Host;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.class_8792;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tellarix.client.SettingsScreen;
import tellarix.net.SettingsClick;
import tellarix.net.SettingsNet;
import tellarix.team.TeamManager;

/** Teams and gameplay settings: kept, shown, changed and saved. */
class SettingsTest {

    @BeforeAll
    static void boot() throws Exception {
        StartTest.boot();
    }

    @Test
    void teamsAreMadeFilledAndListed() {
        console("tellarix spawn 1 Redcap", "tellarix spawn 1 Bluecap");
        assertTrue(console("tellarix team create Reds").contains("Made team Reds."));
        // The name is 39 characters long, over the 32 allowed, so the team is refused.
        assertTrue(console("tellarix team create Way_too_long_a_name_for_any_team_at_all").contains("A team name is 1-32"));
        // Names clash without regard to case, so "reds" is refused once Reds exists. In the same
        // way, "REDS" finds Reds and "redcap" finds Redcap on the next line.
        assertTrue(console("tellarix team create reds").contains("There is already a team reds."));
        String out = console("tellarix team add REDS redcap Nobody", "tellarix team list");
        // The unknown name Nobody is reported on its own, while Redcap is still added to the team.
        assertTrue(out.contains("Not bots: Nobody.") && out.contains("Team Reds: bots Redcap"), out);
        assertEquals("Reds", TeamManager.getTeamForBot("Redcap").getName());
        // Blues was never created, so the add is refused rather than making the team.
        assertTrue(console("tellarix team add Blues Bluecap").contains("No team named 'Blues'."));
    }

    @Test
    void aPlayerWithoutTheScreenGetsTheMenuInChat() {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Guest");
        class_3222 guest = new class_3222(Host.server, overworld(), profile, class_8791.method_53821());
        Host.server.method_3760().method_14570(new class_2535(class_2598.field_11941), guest, class_8792.method_53801(profile, false));
        try {
            // Guest is at level 2 but has no mod client, so the settings arrive as a chat menu
            // whose text includes the Block explosions entry.
            String out = StartTest.capture(() -> Host.server.method_3734().method_44252(guest.method_64396().method_9206(2), "tellarix settings"));
            assertTrue(out.contains("[to Guest] §6[TellaRix] Settings: global") && out.contains("Block explosions"), out);
        } finally {
            Host.server.method_3760().method_14611(guest);
        }
    }

    @Test
    void aClickOnTheScreenChangesTheSettingAndARestartKeepsIt() {
        // Starts from true, so the click's flip to false shows up whatever earlier tests left
        // behind.
        BotSettings.doBlockExplosion = true;
        try {
            console("tellarix settings", "click 390 159");
            assertFalse(BotSettings.doBlockExplosion);
            assertInstanceOf(SettingsScreen.class, Host.client.field_1755);

            BotSettings.reset();
            // reset() clears the in-memory values first, so the false read after load() can only
            // come from what was saved for this server after the click.
            SettingsPersistence.load(Host.server);
            assertFalse(BotSettings.doBlockExplosion);
        } finally {
            console("key 256");
            // Resets and saves even after a failure, so the flipped value is not loaded by later
            // tests.
            BotSettings.reset();
            SettingsPersistence.save(Host.server);
        }
    }

    @Test
    void aClickOnATeamsScreenChangesThatTeamsValueOnly() {
        console("tellarix team create Greens");
        boolean global = BotSettings.doBlockExplosion, team = TeamManager.get("Greens").doBlockExplosion;
        try {
            // Opening the screen for Greens makes the same spot flip that team's value instead of
            // the global one.
            console("tellarix settings Greens", "click 390 159");
            assertEquals(!team, TeamManager.get("Greens").doBlockExplosion);
            // The re-sent screen is still the team's: a second click flips the team's value back.
            console("click 390 159");
            assertEquals(team, TeamManager.get("Greens").doBlockExplosion);
            // The global value is left untouched by both team clicks.
            assertEquals(global, BotSettings.doBlockExplosion);
        } finally {
            console("key 256");
        }
    }

    @Test
    void theSetCommandSetsOneSettingByTextAndRefusesABadValue() {
        try {
            assertTrue(console("tellarix settings set attack-range 4").contains("[TellaRix] Attack range is now 4."));
            String out = console("tellarix settings set attack-range lots");
            assertTrue(out.contains("'attack-range' takes a number from 1 to 6."), out);
            // A bad value leaves the 4 set just before in place. The refusal states the allowed
            // range, 1 to 6.
            assertEquals(4.0, BotSettings.attackRange);
        } finally {
            console("key 256");
            BotSettings.reset();
            SettingsPersistence.save(Host.server);
        }
    }

    @Test
    void aClickFromAPlayerBelowLevelTwoChangesNothing() {
        console("tellarix spawn 1 Lowly");
        boolean before = BotSettings.doBlockExplosion;
        // Sent straight to the server from the bot Lowly, the click leaves the global value as it
        // was.
        SettingsNet.click(bot("Lowly"), new SettingsClick("block-explosions", true, false));
        assertEquals(before, BotSettings.doBlockExplosion);
    }
}
