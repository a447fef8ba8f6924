/*
 * Records each named bot's view to its own MP4 file. startRecording opens an encoder and a
 * Recording, whose daemon worker thread encodes frames from a bounded queue. onFrameEnd runs on
 * the render thread after the level is drawn and limits each bot to FPS captures a second. For
 * each capture it swaps the main render target and camera entity to draw the bot's view into a
 * per-recording offscreen target, then queues the pixels from a callback. stopRecording sets the
 * stop flag so the worker finishes the file after draining, and it frees the target on the render
 * thread.
 */
package tellarix.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1011;
import net.minecraft.class_11246;
import net.minecraft.class_1132;
import net.minecraft.class_1297;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_6367;
import net.minecraft.class_742;
import net.minecraft.class_758;
import net.minecraft.class_9779;

import org.jcodec.api.awt.AWTSequenceEncoder;

import tellarix.mixin.GameRendererAccessor;
import tellarix.mixin.MinecraftRenderTargetAccessor;

/**
 * Records a bot's point of view to an MP4 file by rendering the level from the
 * bot's camera into an offscreen target, capturing that target and encoding
 * the frames on a worker thread.
 */
public final class BotPovOffscreen {

    /**
     * The same value sets both the capture throttle and the encoder's frame rate. At 20 the
     * capture interval is 50,000,000 ns.
     */
    private static final int FPS = 20;
    /** Frames the encoder may fall behind; frames beyond this are dropped. */
    private static final int QUEUE_LIMIT = 8;
    /** Longest edge of the recorded view. */
    private static final int MAX_DIM = 1280;

    /** True while the level is being rendered from a bot's camera. */
    public static volatile boolean rendering;

    /** One recording per bot, keyed by bot name. */
    private static final Map<String, Recording> active = new ConcurrentHashMap<>();

    private BotPovOffscreen() {}

    /**
     * Synchronized so two callers cannot both pass the containsKey check and open two encoders for
     * one bot. A failure here is printed and leaves no entry in active.
     */
    public static synchronized void startRecording(String botName) {
        if (active.containsKey(botName)) return;
        try {
            class_310 mc = class_310.method_1551();
            File dir = new File(mc.field_1697, "tellarix-pov");
            dir.mkdirs();
            // Every character other than a letter, digit, underscore or hyphen becomes an
            // underscore, so "Bot 1/a" becomes "Bot_1_a". The millisecond suffix keeps repeat
            // recordings of one bot apart.
            String safe = botName.replaceAll("[^a-zA-Z0-9_-]", "_");
            File out = new File(dir, safe + "-" + System.currentTimeMillis() + ".mp4");
            var enc = AWTSequenceEncoder.createSequenceEncoder(out, FPS);
            active.put(botName, new Recording(botName, out, enc));
            System.out.println("[TellaRix] POV recording → " + out.getName());
        } catch (Throwable t) {
            System.out.println("[TellaRix] POV recording failed to start (" + botName + "): " + t);
        }
    }

    /**
     * Removing the entry first stops onFrameEnd from capturing for this bot, while the worker
     * still encodes what is already queued. An unknown name does nothing.
     */
    public static void stopRecording(String botName) {
        Recording rec = active.remove(botName);
        if (rec == null) return;
        rec.stop = true;
        // Free the GPU target from the render thread.
        class_310.method_1551().execute(() -> {
            var t = rec.target; rec.target = null;
            if (t != null) t.method_1238();
        });
    }

    public static void stopAll() {
        for (String name : Set.copyOf(active.keySet())) stopRecording(name);
    }

    public static Set<String> activeBots() { return Set.copyOf(active.keySet()); }

    /**
     * End-of-frame hook: once the level has been rendered, renders and
     * captures the view of each recorded bot, at most {@link #FPS} times a
     * second per bot.
     */
    public static void onFrameEnd(class_9779 delta, boolean renderedLevel) {
        if (!renderedLevel) return;
        var mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1773 == null || active.isEmpty()) return;

        long now = System.nanoTime();
        long interval = 1_000_000_000L / FPS;
        for (Recording rec : active.values()) {
            // A lastCaptureNanos of zero means never captured, so a bot's first frame always goes
            // through. At 144 frames a second, 7 frames take about 48.6 ms, which is under 50 ms,
            // so each bot is captured on every eighth frame.
            if (rec.lastCaptureNanos != 0 && now - rec.lastCaptureNanos < interval) continue;
            var bot = findPlayer(mc, rec.bot);
            if (bot == null) continue; // not in the client level
            rec.lastCaptureNanos = now;
            rec.target = ensureTarget(rec.target, mc.method_1522());
            renderInto(mc, bot, rec.target, delta);
            captureInto(rec);
        }
    }

    /**
     * Renders the level from the bot's camera into the given target, then
     * restores the main render target and the camera entity.
     */
    private static void renderInto(class_310 mc, class_1297 bot, class_276 target, class_9779 delta) {
        // The main target and the previous camera entity are saved before the swap so the finally
        // block can put them back even if rendering throws.
        var real  = mc.method_1522();
        var prevCam = mc.method_1560();
        var acc   = (MinecraftRenderTargetAccessor) mc;
        try {
            acc.tellarix$setMainRenderTarget(target);
            acc.tellarix$setCameraEntity(bot);
            // Set the camera up on the bot in first person.
            mc.field_1773.method_19418().method_19321(mc.field_1687, bot, false, false, delta.method_60637(true));
            rendering = true;
            try {
                mc.field_1773.method_3188(delta);
            } finally {
                rendering = false;
            }
            drawOverlay(mc, bot);
        } catch (Throwable t) {
            System.out.println("[TellaRix] POV render failed: " + t);
            return;
        } finally {
            acc.tellarix$setMainRenderTarget(real);
            // When no camera entity was set before, the camera returns to mc.field_1724 instead of
            // staying null.
            acc.tellarix$setCameraEntity(prevCam != null ? prevCam : mc.field_1724);
        }

    }

    /**
     * Draws the bot's HUD over the rendered view, using the server-side player
     * of the integrated server.
     */
    private static void drawOverlay(class_310 mc, class_1297 clientBot) {
        // The HUD comes only from the integrated server's player found by clientBot.method_5667().
        // With no integrated server or no match, the frame is recorded without it.
        class_1132 server = mc.method_1576();
        if (server == null) return;
        class_3222 sbot = server.method_3760().method_14602(clientBot.method_5667());
        if (sbot == null) return;
        try {
            var gra  = (GameRendererAccessor) mc.field_1773;
            class_11246 state = gra.tellarix$guiRenderState();
            // Clear whatever GUI state is left before drawing the bot's HUD into it.
            state.method_70926();
            class_332 g = new class_332(mc, state);
            BotPovHud.drawForBot(g, mc, sbot);
            gra.tellarix$guiRenderer().method_70890(gra.tellarix$fogRenderer().method_71109(class_758.class_4596.field_60101));
        } catch (Throwable t) {
            System.out.println("[TellaRix] POV overlay failed: " + t);
        }
    }

    private static void captureInto(Recording rec) {
        rec.captures++;
        try {
            class_318.method_1663(rec.target, nativeImg -> {
                rec.callbacks++;
                try {
                    // offer never blocks: once the worker is QUEUE_LIMIT (8) frames behind, new
                    // frames are dropped instead of stalling the render thread.
                    if (rec.queue.offer(toBufferedImage(nativeImg))) rec.queued++;
                } catch (Throwable t) {
                    rec.lastErr = "img:" + t;
                } finally {
                    // The native image is closed on every path, including a failed conversion or a
                    // full queue. Only the BufferedImage built from its pixels is kept.
                    nativeImg.close();
                }
            });
        } catch (Throwable t) {
            rec.lastErr = "grab:" + t;
        }
    }

    /**
     * Returns a target sized like the main one but scaled down so its longest
     * edge is at most {@link #MAX_DIM}, creating or resizing it as needed.
     */
    private static class_276 ensureTarget(class_276 t, class_276 real) {
        // The scale is capped at 1, so views are never enlarged. A 2560x1440 target gives scale
        // 0.5 and 1280x720, and a 1920x1080 one gives about 0.6667, which is also 1280x720.
        double scale = Math.min(1.0, (double) MAX_DIM / Math.max(real.field_1482, real.field_1481));
        // Clearing the low bit rounds odd sizes down to even, so 853 becomes 852. The floor of 2
        // keeps a tiny window from giving a size of zero.
        int w = Math.max(2, (int) Math.round(real.field_1482 * scale) & ~1); // even size for the encoder
        int h = Math.max(2, (int) Math.round(real.field_1481 * scale) & ~1);
        if (t == null) return new class_6367("tellarix_pov", w, h, true);
        if (t.field_1482 != w || t.field_1481 != h) t.method_1234(w, h);
        return t;
    }

    private static class_1297 findPlayer(class_310 mc, String name) {
        for (class_742 p : mc.field_1687.method_18456()) {
            if (p.method_5477().getString().equals(name)) return p;
        }
        return null;
    }

    /** Converts the captured ABGR pixels into an RGB image for the encoder. */
    private static BufferedImage toBufferedImage(class_1011 ni) {
        int w = ni.method_4307(), h = ni.method_4323();
        int[] abgr = ni.method_48463();
        int[] rgb = new int[w * h];
        for (int i = 0; i < rgb.length; i++) {
            int v = abgr[i];
            // Red sits in the low byte and blue in bits 16 to 23, so the loop swaps them and drops
            // alpha. For example, 0xFF332211 becomes 0x112233.
            rgb[i] = (v & 0xFF) << 16 | (v >> 8 & 0xFF) << 8 | (v >> 16 & 0xFF);
        }
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        bi.setRGB(0, 0, w, h, rgb, 0, w);
        return bi;
    }

    private static final class Recording {
        final String bot;
        final File outFile;
        final AWTSequenceEncoder encoder;
        final BlockingQueue<BufferedImage> queue = new ArrayBlockingQueue<>(QUEUE_LIMIT);
        final Thread worker;
        volatile boolean stop = false;
        long lastCaptureNanos = 0L;
        class_276 target; // render thread only

        // Diagnostics, printed when the recording ends.
        volatile int captures = 0;
        volatile int callbacks = 0;
        volatile int queued = 0;
        volatile String lastErr = null;

        Recording(String bot, File outFile, AWTSequenceEncoder encoder) {
            this.bot = bot;
            this.outFile = outFile;
            this.encoder = encoder;
            this.worker = new Thread(this::drain, "tellarix-pov-" + bot);
            this.worker.setDaemon(true);
            this.worker.start();
        }

        /**
         * Polling with a 200 ms timeout, rather than blocking, lets the loop notice stop when no
         * more frames arrive. It exits only when stop is set and the queue is empty.
         */
        private void drain() {
            int frames = 0;
            try {
                while (true) {
                    if (stop && queue.isEmpty()) break;
                    var img = queue.poll(200, TimeUnit.MILLISECONDS);
                    if (img == null) continue;
                    encoder.encodeImage(img);
                    frames++;
                }
            } catch (Throwable t) {
                System.out.println("[TellaRix] POV encode error (" + bot + "): " + t);
            } finally {
                // finish runs on every exit, including an encode error. Its own failure is
                // caught so the report below still prints, and says the file is incomplete.
                boolean finished = false;
                try { encoder.finish(); finished = true; } catch (Throwable t) { lastErr = "finish: " + t; }
                String diag = "captures=" + captures + " callbacks=" + callbacks
                        + " queued=" + queued + " encoded=" + frames
                        + (lastErr != null ? " err=" + lastErr : "");
                // A recording with no encoded frames has its file deleted. The diagnostic counts
                // show whether frames were lost at capture, callback or queue.
                if (frames == 0) {
                    try { outFile.delete(); } catch (Throwable ignored) {}
                    System.out.println("[TellaRix] POV '" + bot + "' captured NO frames — discarded. diag: " + diag);
                } else if (!finished) {
                    System.out.println("[TellaRix] POV recording could not be finished, file incomplete: " + outFile.getAbsolutePath() + "  diag: " + diag);
                } else {
                    System.out.println("[TellaRix] POV recording saved: " + outFile.getAbsolutePath() + "  diag: " + diag);
                }
            }
        }
    }
}
