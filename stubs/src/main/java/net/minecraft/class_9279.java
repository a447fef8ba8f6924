// Stand-in for Minecraft's CustomData (the CUSTOM_DATA component): a compound tag kept by copy.
package net.minecraft;

public final class class_9279 {
    private final class_2487 tag;

    private class_9279(class_2487 tag) { this.tag = tag; }

    public static class_9279 method_57456(class_2487 tag) { return new class_9279(tag.method_10553()); }
    public class_2487 method_57461() { return tag.method_10553(); }
    @Override public boolean equals(Object o) { return o instanceof class_9279 c && c.tag.equals(tag); }
    @Override public int hashCode() { return tag.hashCode(); }
}
