// Stand-in for Minecraft's Connection: a player's network link. The stand-in has no network; the
// launcher's client side is handed messages directly.
package net.minecraft;

public class class_2535 {
    /** Set by the mod (ClientConnectionMixin); the stand-in itself never reads it. */
    private io.netty.channel.Channel field_11651;

    /** The remote address; the stand-in's connections have none. */
    public java.net.SocketAddress method_10755() { return null; }
}
