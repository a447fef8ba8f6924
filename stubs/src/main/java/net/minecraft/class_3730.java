// Stand-in for Minecraft's EntitySpawnReason: why an entity is made (the mod names one reason).
package net.minecraft;

public enum class_3730 {
    field_16461
}
