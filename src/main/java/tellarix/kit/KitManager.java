/*
 * Kits: the 41 slots of a player's inventory (hotbar 0-8, main 9-35, armour 36-39 from feet to head,
 * offhand 40), kept as one JSON file per kit, tellarix/kits/<name>.json in the server's folder. A
 * stack keeps its item, count, custom name and enchantments (stored ones too, as books hold them);
 * other data on a stack is not kept. Kit names are 1-32 letters, digits, _ or -, so a name is always
 * a plain file name.
 */
package tellarix.kit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9331;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;

public final class KitManager {
    public static final int SLOTS = 41;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private KitManager() {}

    public static boolean validName(String name) {
        return name != null && name.matches("[A-Za-z0-9_\\-]{1,32}");
    }

    private static Path dir() {
        return FabricLoader.getInstance().getGameDir().resolve("tellarix").resolve("kits");
    }

    private static Path file(String name) {
        return dir().resolve(name + ".json");
    }

    /** The names of the stored kits. */
    public static List<String> list(MinecraftServer server) {
        List<String> out = new ArrayList<>();
        try (Stream<Path> files = Files.list(dir())) {
            files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".json"))
                    .map(n -> n.substring(0, n.length() - 5)).filter(KitManager::validName).forEach(out::add);
        } catch (IOException e) {
            // no folder yet: no kits
        }
        return out;
    }

    public static boolean exists(MinecraftServer server, String name) {
        return validName(name) && Files.isRegularFile(file(name));
    }

    /** Stores the inventory's 41 slots as the kit, replacing one of that name; returns how many stacks it has. */
    public static int save(MinecraftServer server, String name, class_1661 inv) throws IOException {
        JsonArray slots = new JsonArray();
        for (int i = 0; i < SLOTS; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("slot", i);
            o.addProperty("id", class_7923.field_41178.method_10221(s.method_7909()).toString());
            o.addProperty("count", s.method_7947());
            if (s.method_57826(class_9334.field_49631)) o.addProperty("name", s.method_7964().getString());
            write(o, "enchantments", s.method_58694(class_9334.field_49633));
            write(o, "stored_enchantments", s.method_58694(class_9334.field_49643));
            slots.add(o);
        }
        JsonObject root = new JsonObject();
        root.add("slots", slots);
        Files.createDirectories(dir());
        Files.writeString(file(name), GSON.toJson(root), StandardCharsets.UTF_8);
        return slots.size();
    }

    private static void write(JsonObject o, String key, class_9304 enchantments) {
        if (enchantments == null || enchantments.method_57543()) return;
        JsonObject levels = new JsonObject();
        for (var h : enchantments.method_57534())
            h.method_40230().ifPresent(k -> levels.addProperty(k.method_29177().toString(), enchantments.method_57536(h)));
        o.add(key, levels);
    }

    /** The kit's 41 stacks (empty slots hold the empty stack), or null when it is missing or unreadable. */
    public static class_1799[] load(MinecraftServer server, String name) {
        if (!exists(server, name)) return null;
        try {
            class_1799[] out = new class_1799[SLOTS];
            Arrays.fill(out, class_1799.field_8037);
            class_2378<class_1887> enchantments = server.method_30611().method_30530(class_7924.field_41265);
            JsonObject root = JsonParser.parseString(Files.readString(file(name), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : root.getAsJsonArray("slots")) {
                JsonObject o = e.getAsJsonObject();
                int slot = o.get("slot").getAsInt();
                Optional<class_1792> item = class_7923.field_41178.method_17966(class_2960.method_60654(o.get("id").getAsString()));
                if (slot < 0 || slot >= SLOTS || item.isEmpty()) continue;
                class_1799 s = new class_1799(item.get(), o.get("count").getAsInt());
                if (o.has("name")) s.method_57379(class_9334.field_49631, class_2561.method_43470(o.get("name").getAsString()));
                read(o, "enchantments", s, class_9334.field_49633, enchantments);
                read(o, "stored_enchantments", s, class_9334.field_49643, enchantments);
                out[slot] = s;
            }
            return out;
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] could not read kit {}", name, e);
            return null;
        }
    }

    private static void read(JsonObject o, String key, class_1799 s, class_9331<class_9304> type, class_2378<class_1887> registry) {
        if (!o.has(key)) return;
        class_9304.class_9305 levels = new class_9304.class_9305(class_9304.field_49385);
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject(key).entrySet())
            registry.method_46746(class_5321.method_29179(class_7924.field_41265, class_2960.method_60654(e.getKey())))
                    .ifPresent(h -> levels.method_57547(h, e.getValue().getAsInt()));
        s.method_57379(type, levels.method_57549());
    }

    /** Puts copies of the kit's stacks into the player's 41 slots. */
    public static void give(class_3222 player, class_1799[] stacks) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < SLOTS; i++) inv.method_5447(i, stacks[i].method_7972());
    }
}
