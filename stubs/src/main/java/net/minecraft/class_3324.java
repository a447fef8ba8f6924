// Stand-in for Minecraft's PlayerList: joins players (real ones and bots alike) and broadcasts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer field_14360;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) { this.field_14360 = server; }

    /** Places a joining player in its level, gives it a play handler and announces it. */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 cookie) {
        class_3218 level = player.method_51469();
        new class_3244(field_14360, connection, player, cookie);
        players.add(player);
        level.method_8649(player);
        method_43514(class_2561.method_43470(player.method_7334().name() + " joined the game"), false);
    }

    public void method_14611(class_3222 player) {
        players.remove(player);
        player.method_51469().removeEntity(player);
        player.method_31472();
        method_43514(class_2561.method_43470(player.method_7334().name() + " left the game"), false);
    }

    /** Every broadcast is printed on standard output. */
    public void method_43514(class_2561 message, boolean overlay) {
        System.out.println(message.getString());
    }

    public List<class_3222> method_14571() { return players; }
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().name().equalsIgnoreCase(name)) return p;
        return null;
    }
    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }
}
