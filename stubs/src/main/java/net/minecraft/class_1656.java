// Stand-in for Minecraft's Abilities: invulnerable (field_7480), flying (field_7479), may fly
// (field_7478), instant build (field_7477).
package net.minecraft;

public class class_1656 {
    public boolean field_7480, field_7479, field_7478, field_7477;
}
