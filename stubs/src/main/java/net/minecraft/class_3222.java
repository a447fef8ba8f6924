// Stand-in for Minecraft's ServerPlayer: a player on the server, with its play handler, its game mode
// (breaking blocks, using items), advancements, dropping items and teleports.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    public final MinecraftServer field_13995;
    public final class_3225 field_13974 = new class_3225(this);
    private final class_2985 advancements = new class_2985();

    public class_3222(MinecraftServer server, class_3218 level, GameProfile profile, class_8791 info) {
        super(level, profile);
        this.field_13995 = server;
    }

    public class_3218 method_51469() { return (class_3218) levelField(); }
    public class_4076 method_14232() { return class_4076.method_18680(this); }
    /** The player did something (the idle timer starts again); the stand-in kicks no idle player, so it keeps no timer. */
    public void method_14234() { }
    public class_2985 method_14236() { return advancements; }
    @Override public boolean method_7325() { return field_13974.method_14257() == class_1934.field_9219; }
    /** Whether the player builds without using up items (creative). */
    public boolean method_68878() { return method_31549().field_7477; }

    /** Drops one of the selected stack, or all of it, in front of the player; false when there was nothing. */
    public boolean method_37413(boolean all) {
        class_1661 inv = method_31548();
        class_1799 selected = inv.method_7391();
        if (selected.method_7960()) return false;
        class_1799 dropped = selected.method_7972();
        if (all) {
            inv.method_5447(inv.method_67532(), class_1799.field_8037);
        } else {
            dropped.method_7939(1);
            selected.method_7934(1);
        }
        return method_7329(dropped, false, true) != null;
    }

    /** Teleports the player (to another level too); returns it. */
    public class_3222 method_61275(class_5454 t) {
        method_48105(t.level(), t.position().field_1352, t.position().field_1351, t.position().field_1350, t.yaw(), t.pitch());
        method_18799(t.velocity());
        return this;
    }
    @Override public class_1297 method_5731(class_5454 t) { return method_61275(t); }

    /** Dies: the death message goes to everyone. */
    @Override public void method_6078(class_1282 source) {
        field_13995.method_3760().method_43514(source.method_5506(this), false);
        super.method_6078(source);
    }

    /** A tick: the game mode's block breaking, the entity's tick, then the open menu's changes are sent. */
    @Override public void method_5773() {
        field_13974.tick();
        super.method_5773();
        field_7512.method_7623();
    }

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

    /** A system message to this player. */
    public void method_64398(class_2561 message) { method_7353(message, false); }

    @Override public void method_7353(class_2561 message, boolean actionBar) {
        System.out.println("[to " + method_7334().name() + "] " + message.getString());
    }

    /** Moves the player to a position in a level, as the teleport command does. */
    public void method_48105(class_3218 level, double x, double y, double z, float yaw, float pitch) {
        changeLevel(level);
        method_5808(x, y, z, yaw, pitch);
    }
    /** The same with flags for relative parts (the stand-in's are all absolute); true when it moved. */
    public boolean method_48105(class_3218 level, double x, double y, double z, java.util.Set<class_2709> relative, float yaw,
                                float pitch, boolean resetCamera) {
        method_48105(level, x, y, z, yaw, pitch);
        return true;
    }
}
