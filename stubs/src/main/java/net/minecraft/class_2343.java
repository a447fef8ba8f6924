// Stand-in for Minecraft's EntityBlock: a block that has a block entity. No stand-in block here is one.
package net.minecraft;

public interface class_2343 {
}
