// Stand-in for Minecraft's ServerboundSetCarriedItemPacket: the player selected a hotbar slot (0-8).
package net.minecraft;

public record class_2868(int method_12442) {
}
