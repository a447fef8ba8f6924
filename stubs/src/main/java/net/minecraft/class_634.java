// Stand-in for Minecraft's ClientPacketListener: the client's connection to the server, which here
// only sends the player's commands (they run on the host's server as that player).
package net.minecraft;

import launcher.host.Host;

public class class_634 {
    /** Sends a command (without the slash), run by the server as the host's player. */
    public void method_45730(String command) {
        Host.server.method_3734().method_44252(Host.player.method_64396(), command);
    }
}
