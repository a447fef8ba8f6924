// Stand-in for Minecraft's FoodProperties (the FOOD data component): nutrition, saturation and
// whether it can be eaten on a full stomach.
package net.minecraft;

public record class_4174(int comp_2491, float comp_2492, boolean comp_2493) {
}
