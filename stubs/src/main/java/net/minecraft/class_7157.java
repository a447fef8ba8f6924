// Stand-in for Minecraft's CommandBuildContext (registry access for commands; the stand-in holds nothing).
package net.minecraft;

public interface class_7157 { }
