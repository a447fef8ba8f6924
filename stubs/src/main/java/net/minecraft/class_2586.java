// Stand-in for Minecraft's BlockEntity: the extra state some blocks keep at their position.
package net.minecraft;

public abstract class class_2586 {
}
