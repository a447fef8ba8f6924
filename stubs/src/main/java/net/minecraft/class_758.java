// Stand-in for Minecraft's FogRenderer: hands out the fog settings for a fog mode.
package net.minecraft;

public class class_758 {
    /** A fog mode. */
    public enum class_4596 { field_60101 }

    /** The fog settings the GUI renderer takes (a GPU buffer slice in the game; here just its mode). */
    public record FogBuffer(class_4596 mode) {}

    public FogBuffer method_71109(class_4596 mode) { return new FogBuffer(mode); }
}
