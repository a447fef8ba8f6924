// Stand-in for Minecraft's IntegratedServer: the server that runs inside the client.
package net.minecraft;

import java.util.Set;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
    public class_1132(Set<String> ops) { super(ops); }
}
