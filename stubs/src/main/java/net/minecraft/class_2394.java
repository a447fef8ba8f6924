// Stand-in for Minecraft's ParticleOptions: what a particle sent to clients shows.
package net.minecraft;

public interface class_2394 {
}
