// Stand-in for Minecraft's BucketPickup: blocks a bucket can take a fluid from (no stand-in block is one).
package net.minecraft;

public interface class_2343 {
}
