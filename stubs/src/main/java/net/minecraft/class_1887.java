// Stand-in for Minecraft's Enchantment: only the type; an enchantment is known by its holder's key
// (e.g. minecraft:riptide).
package net.minecraft;

public final class class_1887 {
}
