// Stand-in for Minecraft's DeltaTracker: how far the client is into the current tick.
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean ignoreFrozenGame);
}
