// Part of the stand-in host (launcher) that plays the Fabric loader's and the game's part: it reads
// fabric.mod.json, calls the mod's entrypoints, starts the stand-in server, joins the operator
// "Player" and runs console lines as that player's commands, ticking 20 times a second. With --client
// the stand-in client belongs to "Player": its tasks run after each tick and console line, and the
// console lines screen, click, key, type and scroll reach its open screen.
package launcher.host;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2170;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1132;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2868;
import net.minecraft.class_2879;
import net.minecraft.class_3965;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_4008;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

public final class Host {
    public static final String PLAYER = "Player";
    private static final String EOF = "\u0000eof";

    public static MinecraftServer server;
    public static class_3222 player;
    /** The stand-in client (with --client), and the mouse position of the last click, in GUI pixels. */
    public static class_310 client;
    private static int mouseX, mouseY;
    /** Further mods the loader lists ("--mod ID[=NAME]" on the command line), beside the mod and its hosts. */
    private static final List<String> extraMods = new ArrayList<>();

    private Host() {}

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--mod")) extraMods.add(args[++i]);
        boot(java.util.Arrays.asList(args).contains("--client"));
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
                // end of input either way
            }
            lines.add(EOF);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (server.method_3806()) {
            for (String l; (l = lines.poll()) != null && server.method_3806(); ) {
                if (l.equals(EOF)) server.stopRunning();
                else run(l);
            }
            if (!server.method_3806()) break;
            tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                String l = lines.poll(wait, TimeUnit.NANOSECONDS);
                if (l != null) {
                    if (l.equals(EOF)) server.stopRunning();
                    else run(l);
                }
            } else next = System.nanoTime();
        }
        stop();
    }

    /** Loads the mod as the loader would, starts the server and joins the operator player. */
    public static MinecraftServer boot(boolean withClient) throws Exception {
        client = null;
        FabricLoader loader = FabricLoader.getInstance();
        loader.env = withClient ? EnvType.CLIENT : EnvType.SERVER;
        JsonObject mod;
        try (Reader r = new InputStreamReader(Host.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(r).getAsJsonObject();
        }
        loader.mods.clear();
        loader.mods.add(new FabricLoader.Mod(mod.get("id").getAsString(), mod.get("name").getAsString(), mod.get("version").getAsString()));
        loader.mods.add(new FabricLoader.Mod("minecraft", "Minecraft", "1.21.10"));
        loader.mods.add(new FabricLoader.Mod("fabricloader", "Fabric Loader", "stand-in"));
        loader.mods.add(new FabricLoader.Mod("fabric-api", "Fabric API", "stand-in"));
        for (String m : extraMods) {
            String[] idName = m.split("=", 2);
            loader.mods.add(new FabricLoader.Mod(idName[0], idName[idName.length - 1], "stand-in"));
        }

        JsonObject entry = mod.getAsJsonObject("entrypoints");
        for (JsonElement e : entry.getAsJsonArray("main")) ((ModInitializer) create(e.getAsString())).onInitialize();
        if (withClient && entry.has("client"))
            for (JsonElement e : entry.getAsJsonArray("client")) ((ClientModInitializer) create(e.getAsString())).onInitializeClient();

        server = withClient ? new class_1132(Set.of(PLAYER)) : new MinecraftServer(Set.of(PLAYER));
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        class_2170 commands = new class_2170();
        server.setCommands(commands);
        CommandRegistrationCallback.EVENT.invoker().register(commands.method_9249(), null,
                withClient ? class_2170.class_5364.field_25420 : class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        System.out.println("Server started");

        if (withClient) System.out.println("Title screen splash: " + new class_4008().method_18174().text());
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER).getBytes(StandardCharsets.UTF_8)), PLAYER);
        player = new class_3222(server, server.method_30002(), profile, class_8791.method_53821());
        player.method_5814(0.5, 64, 0.5);
        if (withClient) {
            // The client connects before the server lets the player join, so what the join sends it arrives.
            client = new class_310(loader.getGameDir().toFile());
            client.setServer((class_1132) server);
            client.field_1687 = new class_638(player.method_51469().method_27983());
            client.field_1724 = new class_746(client.field_1687, profile);
            client.field_1724.method_5814(0.5, 64, 0.5);
            client.field_1687.method_18456().add(client.field_1724);
        }
        server.method_3760().method_14570(new class_2535(class_2598.field_11941), player, class_8792.method_53801(profile, false));
        if (withClient) ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.field_1724.field_3944, null, client);
        return server;
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className, true, Host.class.getClassLoader()).getDeclaredConstructor().newInstance();
    }

    /** One server tick, then the client's queued tasks, its tick and a frame. */
    public static void tick() {
        server.tick();
        if (client != null) client.frame();
    }

    /**
     * One console line: "tick N", "where NAME" (a player's state), "stop", what the player's client
     * sends: "swing", "slot N" (hotbar 1-9), "use" (the held item), "useon X Y Z" (the held item on a block's top); "block X
     * Y Z" (the block and what it holds), the client's "screen FILE.png",
     * "click X Y [BUTTON] [shift]", "key CODE", "type TEXT", "scroll DY", or a command of the player's
     * (a leading / optional).
     */
    public static void run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.matches("(screen|click|key|type|scroll)( .*)?")) {
            clientLine(line);
        } else if (line.startsWith("tick ")) {
            int n = Integer.parseInt(line.substring(5).strip());
            for (int i = 0; i < n; i++) tick();
        } else if (line.startsWith("where ")) {
            class_3222 p = server.method_3760().method_14566(line.substring(6).strip());
            System.out.println(p == null ? "No such player" : String.format(java.util.Locale.ROOT,
                    "%s at %.2f %.2f %.2f in %s%s, slot %d holding %s, health %.1f, food %d", p.method_7334().name(),
                    p.method_23317(), p.method_23318(), p.method_23321(), p.method_51469().method_27983().method_29177(),
                    p.method_24828() ? " on the ground" : "", p.method_31548().method_67532() + 1, p.method_6047(),
                    p.method_6032(), p.method_7344().method_7586()));
        } else if (line.equals("swing")) {
            player.field_13987.method_12052(new class_2879(class_1268.field_5808));
        } else if (line.startsWith("slot ")) {
            player.field_13987.method_12056(new class_2868(Integer.parseInt(line.substring(5).strip()) - 1));
        } else if (line.equals("use")) {
            // The client's right click in the air: the item in the main hand is used, then the swing on success.
            String held = player.method_6047().toString();
            class_1269 r = player.field_13974.method_14256(player, player.method_51469(), player.method_6047(), class_1268.field_5808);
            if (r.method_23665()) player.field_13987.method_12052(new class_2879(class_1268.field_5808));
            System.out.println("Used " + held + (r.method_23665() ? "" : ": nothing happened"));
        } else if (line.startsWith("useon ")) {
            // The client's right click on the top of a block: the use, else the held item's use when the block
            // passes, then the swing on success.
            class_2338 pos = blockPos(line.substring(6));
            class_1269 r = player.field_13974.method_14262(player, player.method_51469(), player.method_6047(), class_1268.field_5808,
                    new class_3965(class_243.method_24953(pos).method_1031(0, 0.5, 0), class_2350.field_11036, pos, false));
            if (r == class_1269.field_5811) r = player.field_13974.method_14256(player, player.method_51469(), player.method_6047(), class_1268.field_5808);
            if (r.method_23665()) player.field_13987.method_12052(new class_2879(class_1268.field_5808));
            System.out.println("Used " + player.method_6047() + " on " + pos.method_23854() + (r.method_23665() ? "" : ": nothing happened"));
        } else if (line.startsWith("block ")) {
            class_2338 pos = blockPos(line.substring(6));
            StringBuilder out = new StringBuilder(player.method_51469().method_8320(pos) + " at " + pos.method_23854());
            if (player.method_51469().method_8321(pos) instanceof class_1263 items)
                for (int i = 0; i < items.method_5439(); i++)
                    if (!items.method_5438(i).method_7960()) out.append(out.indexOf(": ") < 0 ? ": " : ", ").append(items.method_5438(i));
            System.out.println(out);
        } else if (line.equals("stop")) {
            server.stopRunning();
        } else {
            server.method_3734().method_44252(player.method_64396(), line);
        }
        if (client != null) client.runTasks();
    }

    private static class_2338 blockPos(String xyz) {
        String[] w = xyz.strip().split(" +");
        return new class_2338(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2]));
    }

    /** A console line for the client's open screen (painting it needs none). */
    private static void clientLine(String line) {
        if (client == null) {
            System.out.println("No client");
            return;
        }
        String[] w = line.split(" +");
        class_437 screen = client.field_1755;
        if (w[0].equals("screen")) {
            saveScreen(new File(line.substring(6).strip()));
            return;
        }
        if (screen == null) {
            System.out.println("No screen open");
            return;
        }
        switch (w[0]) {
            case "click" -> {
                mouseX = Integer.parseInt(w[1]);
                mouseY = Integer.parseInt(w[2]);
                boolean shift = w[w.length - 1].equals("shift");
                int button = w.length > (shift ? 4 : 3) ? Integer.parseInt(w[3]) : 0;
                class_11909 click = new class_11909(mouseX, mouseY, button, shift ? 1 : 0);
                screen.method_25402(click, false);
                if (client.field_1755 != null) client.field_1755.method_25406(click);
                System.out.println("Clicked " + mouseX + " " + mouseY + (button != 0 ? " button " + button : "") + (shift ? " with shift" : ""));
            }
            case "key" -> {
                screen.method_25404(new class_11908(Integer.parseInt(w[1]), 0));
                System.out.println("Pressed key " + w[1]);
            }
            case "type" -> {
                String text = line.substring(4).strip();
                text.codePoints().forEach(c -> {
                    if (client.field_1755 != null) client.field_1755.method_25400(new class_11905(c));
                });
                System.out.println("Typed " + text);
            }
            default -> {
                screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(w[1]));
                System.out.println("Scrolled " + w[1]);
            }
        }
    }

    /** Paints the open screen over the blank frame and the screen background, and writes it as PNG. */
    private static void saveScreen(File file) {
        int width = client.method_1522().field_1482, height = client.method_1522().field_1481;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        class_332 graphics = new class_332(image);
        graphics.method_25294(0, 0, width, height, 0xFF000000);
        if (client.field_1755 == null) System.out.println("No screen open");
        else {
            graphics.method_25294(0, 0, width, height, 0xC0202030);
            client.field_1755.method_25394(graphics, mouseX, mouseY, 0);
        }
        try {
            ImageIO.write(image, "png", file);
            System.out.println("Saved the screen to " + file);
        } catch (java.io.IOException e) {
            System.out.println("Could not write " + file + ": " + e.getMessage());
        }
    }

    /** Fires SERVER_STOPPING and ends the server. */
    public static void stop() {
        server.stopRunning();
        System.out.println("Stopping server");
        if (client != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.field_1724.field_3944, client);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }
}
