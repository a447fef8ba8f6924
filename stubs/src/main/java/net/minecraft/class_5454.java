// Stand-in for Minecraft's TeleportTransition: where a teleported entity goes.
package net.minecraft;

public record class_5454(class_3218 level, class_243 position, class_243 velocity, float yaw, float pitch) {
}
