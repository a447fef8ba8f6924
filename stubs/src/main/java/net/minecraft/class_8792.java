// Stand-in for Minecraft's CommonListenerCookie: what a joining connection carries into play.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_8792(GameProfile comp_2013, int comp_2014, class_8791 comp_2015, boolean comp_2016) {
    public static class_8792 method_53801(GameProfile profile, boolean transferred) {
        return new class_8792(profile, 0, class_8791.method_53821(), transferred);
    }
}
