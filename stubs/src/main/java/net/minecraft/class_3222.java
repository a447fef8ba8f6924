// Stand-in for Minecraft's ServerPlayer: a player on the server, with its play handler.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    public final MinecraftServer field_13995;

    public class_3222(MinecraftServer server, class_3218 level, GameProfile profile, class_8791 info) {
        super(level, profile);
        this.field_13995 = server;
    }

    public class_3218 method_51469() { return (class_3218) method_73183(); }

    /** The player's command source: its name, position and level, with the operator level the server gives it. */
    public class_2168 method_64396() {
        return new class_2168(new class_2165() {
            public void method_43496(class_2561 c) { method_7353(c, false); }
            public boolean method_9200() { return true; }
            public boolean method_9202() { return true; }
            public boolean method_9201() { return true; }
        }, method_73189(), method_51469(), field_13995.method_3835(method_7334()), method_5477().getString(),
                field_13995, this, false);
    }

    @Override public void method_7353(class_2561 message, boolean actionBar) {
        System.out.println("[to " + method_7334().name() + "] " + message.getString());
    }

    /** Moves the player to a position in a level, as the teleport command does. */
    public void method_48105(class_3218 level, double x, double y, double z, float yaw, float pitch) {
        if (level != method_51469()) {
            method_51469().removeEntity(this);
            level.method_8649(this);
        }
        method_5808(x, y, z, yaw, pitch);
    }
}
