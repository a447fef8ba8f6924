// Stand-in for Minecraft's ClientboundSetHeldSlotPacket: the selected hotbar slot, as data.
package net.minecraft;

public record class_2735(int slot) implements class_2596<Object> {
}
