// Stand-in for Minecraft's FallingBlock: a block that falls when nothing holds it up. The stand-in
// world makes none of its blocks fall, so no block is one.
package net.minecraft;

public abstract class class_2346 extends class_2248 {
    class_2346(String id) { super(id, Kind.SOLID, 0.6f, false); }
}
