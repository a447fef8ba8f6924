// Stand-in for Minecraft's ServerGamePacketListenerImpl: the play handler of a joined player: packets
// to its client and the player-action, swing and hotbar packets from it.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 extends class_8609 {
    public class_3222 field_14140;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player, class_8792 cookie) {
        super(server, connection, cookie);
        this.field_14140 = player;
        player.field_13987 = this;
    }

    /** Sends a packet to the player's client; the stand-in's players have none to deliver it to. */
    public void method_14364(class_2596<?> packet) { }

    /** The player swung an arm. */
    public void method_12052(class_2879 packet) {
        field_14140.method_14234();
        field_14140.method_6104(packet.method_12512());
    }

    /** The player selected a hotbar slot; a slot outside the hotbar is ignored. */
    public void method_12056(class_2868 packet) {
        int slot = packet.method_12442();
        if (slot < 0 || slot > 8) return;
        field_14140.method_31548().method_61496(slot);
        field_14140.method_14234();
    }

    /** A player's block-breaking action goes to its game mode. */
    public void method_12066(class_2846 packet) {
        class_2338 pos = packet.pos();
        field_14140.field_13974.method_14263(pos, packet.action(), packet.direction(), field_14140.method_51469().method_31600(), 0);
    }
}
