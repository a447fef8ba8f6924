// Stand-in for Minecraft's Level: its dimension key and whether it is the client's copy.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = key("overworld");
    public static final class_5321<class_1937> field_25180 = key("the_nether");
    public static final class_5321<class_1937> field_25181 = key("the_end");

    private final class_5321<class_1937> dimension;
    private final boolean client;

    protected class_1937(class_5321<class_1937> dimension, boolean client) { this.dimension = dimension; this.client = client; }

    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(null, class_2960.method_60655("minecraft", path));
    }

    public class_5321<class_1937> method_27983() { return dimension; }
    public boolean method_8608() { return client; }
    public abstract MinecraftServer method_8503();
}
