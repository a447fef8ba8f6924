// Stand-in for Minecraft's ChatFormatting (the colours and styles that the mod names).
package net.minecraft;

public enum class_124 {
    field_1061('c'), field_1067('l'), field_1056('o'), field_1054('e'), field_1060('a'), field_1080('7'), field_1068('f'), field_1070('r');

    private final char code;
    class_124(char code) { this.code = code; }
    @Override public String toString() { return "\u00a7" + code; }
}
