// Stand-in for Minecraft's Player: a living entity with a game profile.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile field_7507;

    protected class_1657(class_1937 level, GameProfile profile) {
        super(class_1299.field_6097, level);
        this.field_7507 = profile;
        this.field_6021 = profile.id();
    }

    public GameProfile method_7334() { return field_7507; }
    @Override public class_2561 method_5477() { return class_2561.method_43470(field_7507.name()); }
    /** Shows a message to this player; the stand-in prints it. */
    public void method_7353(class_2561 message, boolean actionBar) { }
}
