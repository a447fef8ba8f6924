// Stand-in for Minecraft's ItemParticleOption: an item particle showing a stack, as data.
package net.minecraft;

public record class_2392(class_2396<class_2392> type, class_1799 stack) {
}
