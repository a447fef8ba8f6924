// Stand-in for Minecraft's DamageType: known by its id path ("player_attack", "fall", ...).
package net.minecraft;

public record class_8110(String comp_1242) {
}
