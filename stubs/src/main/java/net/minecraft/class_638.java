// Stand-in for Minecraft's ClientLevel: the client's copy of a level and the players it shows.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    private final List<class_742> players = new ArrayList<>();

    public class_638(class_5321<class_1937> dimension) { super(dimension, true); }

    /** The client has no server of its own in a level. */
    @Override public MinecraftServer method_8503() { return null; }

    public List<class_742> method_18456() { return players; }

    /**
     * Takes in the server level's players as the network would tell them: one not yet shown appears as
     * a remote player, one gone from there disappears, and remote players move to their server copy's
     * place and rotation. The client's own player is left to the client.
     */
    public void mirror(class_3218 level) {
        List<class_3222> there = level == null ? List.of() : level.method_18456();
        players.removeIf(p -> p instanceof class_745 && there.stream().noneMatch(s -> s.method_5667().equals(p.method_5667())));
        for (class_3222 s : there) {
            class_742 shown = players.stream().filter(p -> p.method_5667().equals(s.method_5667())).findFirst().orElse(null);
            if (shown == null) players.add(shown = new class_745(this, s.method_7334()));
            if (shown instanceof class_745)
                shown.method_5808(s.method_23317(), s.method_23318(), s.method_23321(), s.method_36454(), s.method_36455());
        }
    }
}
