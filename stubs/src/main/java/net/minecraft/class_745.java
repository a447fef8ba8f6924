// Stand-in for Minecraft's RemotePlayer: another player as the client sees it, placed where the server
// says (the client level mirrors the server's players).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_745 extends class_742 {
    public class_745(class_638 level, GameProfile profile) { super(level, profile); }
}
