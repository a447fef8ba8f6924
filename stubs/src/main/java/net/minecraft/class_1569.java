// Stand-in for Minecraft's Enemy: the mark of a hostile mob.
package net.minecraft;

public interface class_1569 {
}
