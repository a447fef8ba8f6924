// Stand-in for Minecraft's SoundSource: the sound categories the mod plays sounds in.
package net.minecraft;

public enum class_3419 {
    field_15251, field_15254, field_15248, field_15245
}
