// Stand-in for Minecraft's SoundEvent: a sound's id (the stand-in plays no sound).
package net.minecraft;

public record class_3414(class_2960 id) {
}
