// Stand-in for Minecraft's KeyEvent (1.21.9+): a GLFW key code and the modifier bits.
package net.minecraft;

public record class_11908(int comp_4795, int modifiers) {}
