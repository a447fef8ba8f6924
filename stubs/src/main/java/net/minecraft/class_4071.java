// Stand-in for Minecraft's Overlay (e.g. the loading overlay): the stand-in client never shows one.
package net.minecraft;

public abstract class class_4071 {}
