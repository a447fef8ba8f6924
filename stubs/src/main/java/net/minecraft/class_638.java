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
    /** Whether a chunk is loaded: the stand-in client has the whole flat world. */
    public boolean method_8393(int chunkX, int chunkZ) { return true; }
}
