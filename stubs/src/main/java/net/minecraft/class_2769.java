// Stand-in for Minecraft's Property: a named property of block states, with the type of its values.
package net.minecraft;

public class class_2769<T> {
    private final String name;

    public class_2769(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
