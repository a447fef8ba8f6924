// Stand-in for Minecraft's Identifier (ResourceLocation): namespace:path.
package net.minecraft;

public record class_2960(String method_12836, String method_12832) {
    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }
    public static class_2960 method_60656(String path) { return new class_2960("minecraft", path); }
    /** Parses "ns:path", or "path" in the minecraft namespace. */
    public static class_2960 method_60654(String id) {
        // Characters go unchecked here, unlike Minecraft, which throws on an invalid identifier.
        int c = id.indexOf(':');
        return c < 0 ? new class_2960("minecraft", id) : new class_2960(id.substring(0, c), id.substring(c + 1));
    }
    public static class_2960 method_12829(String id) { return id == null || id.isBlank() ? null : method_60654(id); }
    @Override public String toString() { return method_12836 + ":" + method_12832; }
}
