// Stand-in for Minecraft's DistanceManager: which section each player is counted in. Every stand-in
// chunk is loaded whoever is near, so it counts nobody.
package net.minecraft;

public class class_3204 {
    public void method_14048(class_4076 section, class_3222 player) { }
    public void method_14051(class_4076 section, class_3222 player) { }
}
