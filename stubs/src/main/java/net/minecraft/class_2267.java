// Stand-in for Minecraft's Coordinates: a parsed position that resolves against a command source.
package net.minecraft;

public interface class_2267 {
    class_243 method_9302(class_2168 source);
}
