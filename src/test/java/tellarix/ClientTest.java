/*
 * Tests the client side in the same booted game: the warning screen shown on joining a world while
 * some mods are loaded, and recording a bot's point of view to MP4 files. A join is simulated by
 * firing the Fabric join event and ticking once, after which the open screen is read. The loaded
 * mods and the environment type are changed on the test loader's fields and put back in finally
 * blocks, so later tests see them as before.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tellarix.StartTest.console;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import launcher.host.Host;
import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_403;
import net.minecraft.class_437;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client side: the mod warning and recording a bot's view. */
class ClientTest {

    @BeforeAll
    static void boot() throws Exception {
        StartTest.boot();
    }

    /** Joins the world again and lets a client tick pass; the screen then open. */
    private static class_437 join() {
        // Fires the play-ready event with the client's own network handler, as a real join would.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(Host.client.field_1724.field_3944, null, Host.client);
        // One tick lets a screen opened in response to the join become the current screen before
        // it is read.
        console("tick 1");
        return Host.client.field_1755;
    }

    @Test
    void theModWarningShowsOncePerNewSetOfMods() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("tellarix_modwarning.json");
        // Deleting the acknowledgement file starts the test with no mod acknowledged.
        Files.deleteIfExists(file);
        var mods = FabricLoader.getInstance().mods;
        try {
            assertNull(join(), "no warned-about mod, no warning");
            // Adding carpet to the loader's mod list makes the next join open the warning screen.
            mods.add(new FabricLoader.Mod("carpet", "Carpet", "1"));
            assertInstanceOf(class_403.class, join());
            // The click at 427, 258 is expected to land on the screen's acknowledge button: the
            // screen closes and the file then lists carpet. Whitespace is stripped before
            // comparing, so the file's formatting does not matter.
            console("click 427 258");
            assertNull(Host.client.field_1755);
            assertEquals("{\"acknowledged\":[\"carpet\"]}", Files.readString(file).replaceAll("\\s", ""));
            assertNull(join(), "an acknowledged mod is not warned about again");

            // A new mod brings the warning back; acknowledging it appends lithium and keeps
            // carpet.
            mods.add(new FabricLoader.Mod("lithium", "Lithium", "1"));
            assertInstanceOf(class_403.class, join());
            console("click 427 258");
            assertEquals("{\"acknowledged\":[\"carpet\",\"lithium\"]}", Files.readString(file).replaceAll("\\s", ""));
        } finally {
            // Removing the added mods and closing any screen keep later tests from seeing them.
            mods.removeIf(m -> m.getMetadata().getId().equals("carpet") || m.getMetadata().getId().equals("lithium"));
            Host.client.method_1507(null);
        }
    }

    @Test
    void aBotsViewIsRecordedToAnMp4AndANameNotOnTheClientIsDiscarded() throws Exception {
        console("tellarix spawn 1 Watcher");
        // "watcher" matches the bot Watcher ignoring case, while Ghost is a name not on the
        // client; both recordings start, and only Watcher's is reported.
        assertTrue(console("tellarix pov watcher", "tellarix pov Ghost").contains("Recording Watcher's view"));
        for (int i = 0; i < 4; i++) {
            console("tick 1");
            // Sixty milliseconds of wall-clock time between ticks give the recording threads time
            // to take frames.
            Thread.sleep(60);
        }
        // Output is captured while stopping, and each thread named "tellarix-pov-" is joined for
        // up to 10 seconds so the files are finished before they are read.
        String out = StartTest.capture(() -> {
            console("tellarix pov stop");
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("tellarix-pov-")) {
                    try {
                        t.join(10_000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        // Ghost's recording got no frames, so it is reported and discarded; only Watcher's file
        // stays.
        assertTrue(out.contains("POV 'Ghost' captured NO frames — discarded"), out);
        File[] videos = FabricLoader.getInstance().getGameDir().resolve("tellarix-pov").toFile().listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().startsWith("Watcher-"));
        // The file is read back with jcodec's demuxer; two or more frames shows a real video, not
        // an empty container.
        int frames = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(videos[0])).getVideoTrack().getMeta().getTotalFrames();
        assertTrue(frames >= 2, "frames: " + frames);
    }

    @Test
    void recordingWithoutTheClientIsRefused() {
        // In the server environment the pov command refuses; the finally block restores the client
        // environment for the other tests.
        FabricLoader.getInstance().env = EnvType.SERVER;
        try {
            assertTrue(console("tellarix pov Anyone").contains("Recording a bot's view needs the client."));
        } finally {
            FabricLoader.getInstance().env = EnvType.CLIENT;
        }
    }
}
