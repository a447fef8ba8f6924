// Stand-in for Minecraft's ClientInformation (the joining client's options).
package net.minecraft;

public record class_8791(String language) {
    public static class_8791 method_53821() { return new class_8791("en_us"); }
}
