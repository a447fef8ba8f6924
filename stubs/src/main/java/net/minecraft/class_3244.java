// Stand-in for Minecraft's ServerGamePacketListenerImpl: the play handler of a joined player.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 extends class_8609 {
    public class_3222 field_14140;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player, class_8792 cookie) {
        super(server, connection, cookie);
        this.field_14140 = player;
        player.field_13987 = this;
    }
}
