// Stand-in for Minecraft's ServerboundSwingPacket: the player swung an arm.
package net.minecraft;

public record class_2879(class_1268 method_12512) {
}
