package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import launcher.host.Host;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_4008;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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
