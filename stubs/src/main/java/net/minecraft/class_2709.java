// Stand-in for Minecraft's Relative: which parts of a teleport's target are relative to where the
// entity is. The mod passes none, so the stand-in's teleports are all absolute.
package net.minecraft;

public enum class_2709 {
}
