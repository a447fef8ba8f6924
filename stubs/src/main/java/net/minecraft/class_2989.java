// Stand-in for Minecraft's ServerAdvancementManager: the server's advancements (the stand-in has none).
package net.minecraft;

public class class_2989 {
}
