package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import launcher.host.Host;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1642;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4008;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tellarix.bot.BotManager;
import tellarix.fakeplayer.bot.BotPlayer;

/** The mod loads, its server runs and takes the player's commands. */
public class StartTest {

    /** One server with the stand-in client for all tests, its files in a fresh folder. */
    @BeforeAll
    public static void boot() throws Exception {
        if (Host.server != null) return;
        FabricLoader.getInstance().gameDir = Files.createTempDirectory("tellarix-test");
        Host.boot(true);
    }

    /** Runs console lines and returns what they printed. */
    public static String console(String... lines) {
        return capture(() -> {
            for (String l : lines) Host.run(l);
        });
    }

    /** What a piece of work printed. */
    static String capture(Runnable work) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            work.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /** The bot of that name, or null. */
    public static BotPlayer bot(String name) {
        return BotManager.resolveTrackedBotPlayer(Host.server, name);
    }

    /** The overworld. */
    public static class_3218 overworld() {
        return Host.server.method_30002();
    }

    /** Spawns one bot on the ground at x, z (facing south), steps the player aside and lets it settle. */
    public static class_3222 spawn(String name, int x, int z) {
        console("tp Player " + x + " 64 " + z, "tellarix spawn 1 " + name, "tp Player 0 64 -20", "tick 5");
        return bot(name);
    }

    /** A team of n bots named prefix_1..n, spawned where the player stands. */
    public static void team(String team, String prefix, int n) {
        StringBuilder add = new StringBuilder("tellarix team add " + team);
        for (int i = 1; i <= n; i++) add.append(' ').append(prefix).append('_').append(i);
        console("tellarix spawn " + n + " " + prefix, "tellarix team create " + team, add.toString(), "tick 5");
    }

    /** How many of the item the player carries. */
    public static int count(class_3222 p, class_1792 item) {
        class_1661 inv = p.method_31548();
        int n = 0;
        for (int i = 0; i < inv.method_5439(); i++) if (inv.method_5438(i).method_31574(item)) n += inv.method_5438(i).method_7947();
        return n;
    }

    /** The living zombie nearest the player, or null. */
    public static class_1642 zombieNear(class_3222 p) {
        class_1642 best = null;
        for (class_1297 e : p.method_51469().entities())
            if (e instanceof class_1642 z && z.method_5805() && (best == null || z.method_5858(p) < best.method_5858(p))) best = z;
        return best;
    }

    @Test
    void serverStartsAndRunsCommands() {
        assertNotNull(TellaRix.SERVER, "the mod keeps the started server");
        assertTrue(console("tellarix nonsense").contains("Incorrect argument for command"));
        String out = console("/tp Player 10 70 10");
        assertTrue(out.contains("Teleported Player to 10.500000, 70.000000, 10.500000"), out);
        assertEquals(10.5, Host.player.method_23317());
        assertEquals(70.0, Host.player.method_23318());
    }

    @Test
    void splashSometimesNamesTheMod() {
        int mod = 0;
        for (int i = 0; i < 400; i++)
            if (new class_4008().method_18174().text().startsWith("TellaRix")) mod++;
        assertTrue(mod > 0 && mod < 400, "mod splashes: " + mod);
    }
}
