// Stand-in for Minecraft's ServerCommonPacketListenerImpl: the server end of a connection.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_8609 {
    protected final MinecraftServer field_45012;
    protected final class_2535 field_45013;
    /**
     * Set only from the cookie here; the game also updates it from keep-alive replies.
     */
    private int field_45021;

    public class_8609(MinecraftServer server, class_2535 connection, class_8792 cookie) {
        this.field_45012 = server;
        this.field_45013 = connection;
        this.field_45021 = cookie.comp_2014();
    }

    public int method_52405() { return field_45021; }
    public java.net.SocketAddress method_48107() { return field_45013.method_10755(); }
}
