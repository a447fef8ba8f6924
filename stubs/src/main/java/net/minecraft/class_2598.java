// Stand-in for Minecraft's PacketFlow: which way a connection's packets go.
package net.minecraft;

public enum class_2598 {
    /** Packets to the server: the server's end of a connection. */
    field_11941,
    /** Packets to a client. */
    field_11942
}
