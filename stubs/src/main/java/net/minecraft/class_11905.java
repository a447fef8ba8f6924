// Stand-in for Minecraft's CharacterEvent (1.21.9+): one typed code point.
package net.minecraft;

public record class_11905(int codepoint) {
    /** The typed character as text. */
    public String method_74226() { return Character.toString(codepoint); }
}
