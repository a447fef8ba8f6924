// Stand-in for Minecraft's MouseButtonEvent (1.21.9+): where a mouse button went down or up, which
// button (0 left, 1 right) and the modifier bits (bit 0 shift).
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int method_74245, int comp_4797) {}
