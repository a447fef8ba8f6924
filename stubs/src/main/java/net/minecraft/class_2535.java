// Stand-in for Minecraft's Connection: a player's network link. The stand-in has no network; the
// launcher's client side is handed messages directly.
package net.minecraft;

public class class_2535 {
    private io.netty.channel.Channel field_11651;

    public io.netty.channel.Channel channel() { return field_11651; }
    public boolean method_10758() { return true; }
    /** The remote address; the stand-in's connections have none. */
    public java.net.SocketAddress method_10755() { return null; }
}
