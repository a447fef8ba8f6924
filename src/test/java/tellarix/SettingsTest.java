package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.StartTest.console;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import launcher.host.Host;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.class_8792;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tellarix.bot.BotManager;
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
        assertTrue(console("tellarix team create Way_too_long_a_name_for_any_team_at_all").contains("A team name is 1-32"));
        assertTrue(console("tellarix team create reds").contains("There is already a team reds."));
        String out = console("tellarix team add REDS redcap Nobody", "tellarix team list");
        assertTrue(out.contains("Not bots: Nobody.") && out.contains("Team Reds: bots Redcap"), out);
        assertEquals("Reds", TeamManager.getTeamForBot("Redcap").getName());
        assertTrue(console("tellarix team add Blues Bluecap").contains("No team named 'Blues'."));
    }

    @Test
    void aPlayerWithoutTheScreenGetsTheMenuInChat() {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Guest");
        class_3222 guest = new class_3222(Host.server, Host.server.method_30002(), profile, class_8791.method_53821());
        Host.server.method_3760().method_14570(new class_2535(), guest, class_8792.method_53801(profile, false));
        String out = StartTest.capture(() -> Host.server.method_3734().method_44252(guest.method_64396().method_9206(2), "tellarix settings"));
        assertTrue(out.contains("[to Guest] §6[TellaRix] Settings: global") && out.contains("Block explosions"), out);
        Host.server.method_3760().method_14611(guest);
    }

    @Test
    void aClickOnTheScreenChangesTheSettingAndARestartKeepsIt() {
        boolean before = BotSettings.doBlockExplosion;
        console("tellarix settings", "click 390 159");
        assertEquals(!before, BotSettings.doBlockExplosion);
        assertTrue(console("screen " + FabricLoader.getInstance().getGameDir().resolve("settings.png")).contains("Saved"));

        BotSettings.reset();
        TeamManager.clear();
        SettingsPersistence.load(Host.server);
        assertEquals(!before, BotSettings.doBlockExplosion);
        console("key 256");
    }

    @Test
    void aClickFromAPlayerBelowLevelTwoChangesNothing() {
        console("tellarix spawn 1 Lowly");
        boolean before = BotSettings.doBlockExplosion;
        SettingsNet.click(BotManager.resolveTrackedBotPlayer(Host.server, "Lowly"), new SettingsClick("block-explosions", true, false));
        assertEquals(before, BotSettings.doBlockExplosion);
    }
}
