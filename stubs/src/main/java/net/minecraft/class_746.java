// Stand-in for Minecraft's LocalPlayer: the player the client belongs to, with its connection.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public final class_634 field_3944 = new class_634();

    public class_746(class_638 level, GameProfile profile) { super(level, profile); }
}
