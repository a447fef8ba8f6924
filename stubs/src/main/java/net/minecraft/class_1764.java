// Stand-in for Minecraft's CrossbowItem: used, it loads over 25 ticks and, let go after that, takes
// an arrow (none needed in creative); used again while loaded, it shoots at 3.15 blocks a tick.
package net.minecraft;

import java.util.Map;

public class class_1764 extends class_1792 {
    /** The component that marks a loaded crossbow. */
    private static final class_9331<Boolean> LOADED = new class_9331.Simple<>(class_2960.method_60656("charged_projectiles"));

    public class_1764() { super(1, Map.of()); }

    public static boolean method_7781(class_1799 stack) { return Boolean.TRUE.equals(stack.method_58694(LOADED)); }

    @Override public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (method_7781(stack)) {
            if (level instanceof class_3218 server) class_1753.shoot(server, player, 3.15);
            stack.method_57379(LOADED, null);
            return class_1269.field_21466;
        }
        if (!player.method_31549().field_7477 && class_1753.ammo(player).method_7960()) return class_1269.field_5814;
        player.method_6019(hand);
        return class_1269.field_21466;
    }

    @Override public int method_7881(class_1799 stack, class_1309 user) { return 72000; }

    @Override public boolean method_7840(class_1799 stack, class_1937 level, class_1309 user, int ticksLeft) {
        if (72000 - ticksLeft < 25 || method_7781(stack) || !class_1753.take(user)) return false;
        stack.method_57379(LOADED, true);
        return true;
    }
}
