// Stand-in for Minecraft's Connection: a player's network link. The stand-in has no network; the
// launcher's client side is handed messages directly.
package net.minecraft;

public class class_2535 {
    /** Set by the mod (ClientConnectionMixin); the stand-in itself never reads it. */
    private io.netty.channel.Channel field_11651;

    /** A connection whose packets go the given way; the stand-in sends none, so it keeps no flow. */
    public class_2535(class_2598 flow) { }

    /** The remote address; the stand-in's connections have none. */
    public java.net.SocketAddress method_10755() { return null; }
}
