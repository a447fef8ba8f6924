// Stand-in for Minecraft's FallingBlock: blocks that fall when unsupported (no stand-in block falls).
package net.minecraft;

public abstract class class_2346 extends class_2248 {
    class_2346(String id, float hardness) { super(id, Kind.SOLID, hardness, false); }
}
