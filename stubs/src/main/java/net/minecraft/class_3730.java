// Stand-in for Minecraft's EntitySpawnReason: why an entity was made (the mod makes them by command).
package net.minecraft;

public enum class_3730 {
    field_16461
}
